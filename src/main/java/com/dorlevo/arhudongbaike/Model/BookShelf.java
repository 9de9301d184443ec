/*
 * Builds the app's bookshelf of model books and keeps it as a JSON string cached in shared
 * preferences. getBookList seeds that cache with five built-in types when it is empty, or appends
 * the HT and CHE types to a cached shelf that holds exactly three types, and it records each
 * seeded book's version under its id as the key. After either branch, control drops into the catch
 * block, which re-reads the cache and keeps only books whose cover image exists on local storage.
 * It points each kept book's cover URI at that local file, and it removes books without a cover
 * from their type and resets their stored version to 0. The two private builders supply the HT and
 * CHE books to both seeding branches.
 */
package com.dorlevo.arhudongbaike.Model;

import android.content.Context;

import com.dorlevo.arhudongbaike.Model.JsonBean.BookListBean.BookBean;
import com.dorlevo.arhudongbaike.Model.JsonBean.BookListBean.BookResult;
import com.dorlevo.arhudongbaike.Model.JsonBean.BookListBean.BookTypeList;
import com.dorlevo.arhudongbaike.Tools.SharedPreferencesTool;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so every call of getBookList reassigns the same bookResult and
 * localBookBeanList fields rather than working on per-instance state.
 */
public class BookShelf {
    /**
     * Replaced by a fresh BookResult at the start of each getBookList call, and types are added to
     * it only when the cache is empty; the method never returns it directly.
     */
    private static BookResult bookResult;
    /**
     * Holds the kept books of the type most recently filtered in the catch block; each type gets
     * its own new list, so after a call this holds the last type's books.
     */
    private static List<BookBean> localBookBeanList;
    /**
     * Matched against each book's mainName with String.contains, so this is a substring test on
     * the text rather than a parsed list: a mainName matches when it appears anywhere in it, as
     * "HT" and "CHE" do.
     */
    private static String newModel = "[\n" +
            "    \"HT\",\n" +
            "    \"CHE\",\n" +
            "]";

    public static BookResult getBookList(String url, Context context) {

        try {
            // Compared with the empty default below: a non-empty cache goes to the three-type
            // upgrade check, an empty one to first-run seeding.
            String shelfCache = SharedPreferencesTool.getShelfCache(context, "");
            SharedPreferencesTool.getShare(context, "isDelete", 0);

            // Fresh result for this call; only the first-run branch adds types to it before it is
            // serialized into the cache.
            bookResult = new BookResult(0, "successful");

            if (!shelfCache.equals("")) {
                if (!"".equals(shelfCache)) {
                    Gson gson = new Gson();
                    // If this parse throws, control lands in the catch block, which parses the
                    // same string again and would throw from there to the caller.
                    BookResult shelfBookResult = gson.fromJson(shelfCache, BookResult.class);
                    // Only a cache with exactly three types is extended; appending HT and CHE
                    // turns 3 into 5, so later calls skip this block and the two books are not
                    // appended twice. Caches of any other size are left unchanged.
                    if (shelfBookResult.getData().size() == 3) {
                        BookTypeList bookTypeListHT = new BookTypeList("HT", "天宫一号");
                        BookTypeList bookTypeListCHE = new BookTypeList("CHE", "法拉利");
                        BookBean tiangongBean = createTiangongBean();
                        BookBean enzoBean = createEnzoBean();

                        List<BookBean> bookBeanListHT = new ArrayList<>();
                        bookBeanListHT.add(tiangongBean);
                        List<BookBean> bookBeanListCHE = new ArrayList<>();
                        bookBeanListCHE.add(enzoBean);
                        bookTypeListHT.setModels(bookBeanListHT);
                        bookTypeListCHE.setModels(bookBeanListCHE);
                        // Each seeded book's version is stored under its id as a string key, e.g.
                        // key "359" gets 2 for the HT book; the catch block sets that key to 0
                        // when the book's cover file is missing.
                        SharedPreferencesTool.saveShare(context, "" + tiangongBean.getId(), tiangongBean.getVersion());
                        SharedPreferencesTool.saveShare(context, "" + enzoBean.getId(), enzoBean.getVersion());
                        shelfBookResult.getData().add(bookTypeListHT);
                        shelfBookResult.getData().add(bookTypeListCHE);
                        // Writing the extended shelf back before the throw below is what lets the
                        // catch block read the five-type version.
                        SharedPreferencesTool.saveShelfCache(context, gson.toJson(shelfBookResult));

                    }
                }


            } else {

                // First-run seeding builds three types inline and takes HT and CHE from the shared
                // builders, giving five types in the order they are added below.
                BookTypeList bookTypeListDinosaur = new BookTypeList("Dinosaur", "龙");
                BookTypeList bookTypeListHY = new BookTypeList("Fish", "鱼");
                BookTypeList bookTypeListHD = new BookTypeList("Butterfly", "蝴蝶");

                // Every path on a book is a /var path; the catch block prefixes the cover path
                // with a local base directory, and several fields hold semicolon-separated lists
                // of three paths.
                BookBean rex = new BookBean();
                rex.setCaption("霸王龙");
                rex.setCartoonPlayUri(";/var/cartoons/LayaScene_Rex_eat/Rex_eat.ls;");
                rex.setCartoonZip("/var/cartoons-zip/LayaScene_Rex_eat.zip");
                rex.setContent("霸王龙即雷克斯暴龙（Tyrannosaurus Rex），生存于白垩纪末期的马斯特里赫特阶(MAA)距今约6850万年到6500万年的白垩纪最末期，是白垩纪-第三纪灭绝事件前最后的非鸟类的恐龙种类之一。化石分布于北美洲的美国与加拿大，是最晚灭绝的恐龙之一。霸王龙属暴龙科中体型最大的一种。体长约11.5-14.7米。平均臀部高度约4米。最高臀高可达到5.2米左右，头高最高近6米。平均体重约9吨，(生态平均约7.6吨)，最重14.85吨，头部长度最大约1.55米。咬合力一般9万牛顿—12万牛顿，嘴巴末端最大可达20万牛顿左右，同时也是体型最为粗壮的食肉恐龙霸王龙的属名在古希腊文中意为「残暴的蜥蜴王」，种名在拉丁文中意为国王。有些科学家认为亚洲的勇士特暴龙（Tarbosaurus bataar）是暴龙超科的第一个有效种，而其他科学家则认为特暴龙是独立的属。除此之外还有许多暴龙科的种已被提出，但它们多被认为是暴龙的异名，或被分类于其他属。");
                rex.setCoverUri("/var/models/Rex/Rex.jpg");
                rex.setDetailsBgUri("/var/models/backimages/kl_xq.jpg");
                rex.setDetailsUri("/var/models/Rex/Rex.png");
                rex.setEffectInitUri("/var/effects/LayaScene_zhuaqutexiao3/zhuaqutexiao3.ls");
                rex.setEffectOpenUri("/var/effects/LayaScene_chuchangkonglong/chuchangkonglong.ls");
                rex.setEffectPlayUri("/var/effects/LayaScene_rou/rou.ls;/var/effects/LayaScene_yummy/yummy.ls;/var/effects/LayaScene_rou/rou.ls");
                // Ids need to be distinct across all books, since the id string is the preference
                // key for that book's version; the five seeded ids are 1, 96, 47, 359 and 348.
                rex.setId(1);
                rex.setIntrodAdo("/var/audio/kl/bawanglong.mp3");
                rex.setMainName("Dinosaur");
                rex.setModelBgUri("/var/models/backimages/kl_model.jpg");
                rex.setModelUri("/var/models/Rex/LayaScene_Rex/Rex.ls");
                rex.setPalyBgUri("/var/models/backimages/kl_play.jpg");
                rex.setPlayUri("/var/plays/LayaScene_grass/grass.ls;/var/plays/LayaScene_rou/rou.ls;/var/plays/LayaScene_fish/fish.ls");
                rex.setSubName("Rex");
                rex.setVersion(7);
                rex.setZipUri("/var/zip/Rex.zip");

                BookBean  greenturtle= new BookBean();
                greenturtle.setCaption("绿龟");
                greenturtle.setContent("太平洋绿龟的体重在150公斤左右,幼龟不及它的百分之一。幼龟一般在四五月间离巢而出,争先恐后爬向大海。只是从龟巢到大海需要经过一段不短的沙滩,稍不留心便可能成为鹰等食肉鸟的食物。 绿龟四肢粗壮，有坚硬的龟壳，头、尾和四肢都有鳞，头、尾和四肢都能缩进壳内。主要特征为身体的重要器官藏在一保护壳内。无齿，大部分品种的龟行动缓慢，无攻击性，体长从不到10公分(4吋)至2公尺(6.5呎)以上都有。四肢粗壮、适于爬行，脚短或有桨状鳍肢(海龟)，具有保护性骨壳，覆以角质甲片。壳分为上、下两半，上半部即背甲，下半部即胸甲，背甲与胸甲两侧相连。");
                greenturtle.setCoverUri("/var/models/greenturtle/greenturtle.jpg");
                greenturtle.setDetailsBgUri("/var/models/backimages/hy_xq.jpg");
                greenturtle.setDetailsUri("/var/models/greenturtle/greenturtle.png");
                greenturtle.setEffectInitUri("/var/effects/LayaScene_zhuaqutexiao2/zhuaqutexiao2.ls");
                greenturtle.setEffectOpenUri("/var/effects/LayaScene_chuchangyu/chuchangyu.ls");
                greenturtle.setEffectPlayUri("/var/effects/LayaScene_qipao/qipao.ls;/var/effects/LayaScene_qipao/qipao.ls;/var/effects/LayaScene_qipao/qipao.ls");
                greenturtle.setId(96);
                greenturtle.setIntrodAdo("/var/audio/hy/lvgui.mp3");
                greenturtle.setMainName("Fish");
                greenturtle.setModelBgUri("/var/models/backimages/hy_model.jpg");
                greenturtle.setModelUri("/var/models/greenturtle/LayaScene_green_turtle/green_turtle.ls");
                greenturtle.setPalyBgUri("/var/models/backimages/hy_play.jpg");
                greenturtle.setPlayUri("/var/plays/LayaScene_fodder1/fodder1.ls;/var/plays/LayaScene_fodder2/fodder2.ls;/var/plays/LayaScene_fodder3/fodder3.ls");
                // For this book subName plays no part in finding its cover, because cover2Path is
                // used only when mainName matches newModel; "Fish" does not, so its coverUri is
                // used.
                greenturtle.setSubName("greenturtle");
                greenturtle.setVersion(4);
                greenturtle.setZipUri("/var/zip/greenturtle.zip");

                BookBean Wings29 = new BookBean();
                Wings29.setCaption("闪蝶");
                Wings29.setContent("中文名称：闪蝶。闪蝶科 Morphidae 也叫“灿蝶科”，分布在南美洲。大形，华丽，多为金属蓝色或灰白色，日间活动，飞翔敏捷。 并非所有的闪蝶都具金属般的蓝色光泽，而有的只限于雄蝶。所有种类，不论是蓝色的、绿白色的，还是褐色的，在翅的反面或多或少都有成列的眼斑。闪蝶科的学名来自希腊词“Morph”，为美神维纳斯的名字，意味着美丽、美观。这对于闪蝶这个小科来说，是再合适不过了。在任何博物馆或蝴蝶展览厅里，大多数闪蝶那迷人的蓝颜色都会首先吸引住观众的目光。该科已记载80多种，只分布在南美洲。最小的闪蝶翅展只有75毫米，最大的则超过200毫米。其硕大的翅膀使它们能够快速地在天空翱翔。");
                Wings29.setCoverUri("/var/models/Wings29/Wings29.jpg");
                Wings29.setDetailsBgUri("/var/models/backimages/hd_xq.jpg");
                Wings29.setDetailsUri("/var/models/Wings29/Wings29.png");
                Wings29.setEffectInitUri("/var/effects/LayaScene_zhuaqutexiao1/zhuaqutexiao1.ls");
                Wings29.setEffectOpenUri("/var/effects/LayaScene_chuchanghudie/chuchanghudie.ls");
                Wings29.setEffectPlayUri("/var/effects/LayaScene_particle/particle.ls;/var/effects/LayaScene_particle/particle.ls;/var/effects/LayaScene_particle/particle.ls");
                Wings29.setId(47);
                Wings29.setIntrodAdo("/var/audio/hd/shandie.mp3");
                Wings29.setMainName("Butterfly");
                Wings29.setModelBgUri("/var/models/backimages/hd_model.jpg");
                Wings29.setModelUri("/var/models/Wings29/LayaScene_Wings29/Wings29.ls");
                Wings29.setPalyBgUri("/var/models/backimages/hd_play.jpg");
                Wings29.setPlayUri("/var/plays/LayaScene_flower1/flower1.ls;/var/plays/LayaScene_flower2/flower2.ls;/var/plays/LayaScene_flower3/flower3.ls");
                Wings29.setSubName("Wings0029");
                Wings29.setVersion(5);
                Wings29.setZipUri("/var/zip/Wings29.zip");


                // HT and CHE come from the same builders as in the upgrade branch above, so fresh
                // installs and upgraded caches agree on their ids, versions and paths.
                BookTypeList bookTypeListHT = new BookTypeList("HT", "天宫一号");
                BookTypeList bookTypeListCHE = new BookTypeList("CHE", "法拉利");
                BookBean tiangongBean = createTiangongBean();
                BookBean enzoBean = createEnzoBean();


                // Each type gets a one-book list, attached with setModels before the type is added
                // to the result.
                List<BookBean> bookBeanListDinosaur = new ArrayList<>();
                bookBeanListDinosaur.add(rex);
                List<BookBean> bookBeanListHY = new ArrayList<>();
                bookBeanListHY.add(greenturtle);
                List<BookBean> bookBeanListHD = new ArrayList<>();
                bookBeanListHD.add(Wings29);
                List<BookBean> bookBeanListHT = new ArrayList<>();
                bookBeanListHT.add(tiangongBean);
                List<BookBean> bookBeanListCHE = new ArrayList<>();
                bookBeanListCHE.add(enzoBean);

                bookTypeListDinosaur.setModels(bookBeanListDinosaur);
                bookTypeListHY.setModels(bookBeanListHY);
                bookTypeListHD.setModels(bookBeanListHD);
                bookTypeListHT.setModels(bookBeanListHT);
                bookTypeListCHE.setModels(bookBeanListCHE);

                // Versions are recorded for all five seeded books, keyed by id: "1" gets 7, "47"
                // gets 5, "96" gets 4, "359" gets 2 and "348" gets 2.
                SharedPreferencesTool.saveShare(context, "" + rex.getId(), rex.getVersion());
                SharedPreferencesTool.saveShare(context, "" + Wings29.getId(), Wings29.getVersion());
                SharedPreferencesTool.saveShare(context, "" + greenturtle.getId(), greenturtle.getVersion());
                SharedPreferencesTool.saveShare(context, "" + tiangongBean.getId(), tiangongBean.getVersion());
                SharedPreferencesTool.saveShare(context, "" + enzoBean.getId(), enzoBean.getVersion());


                // The order of these adds is the order of types in the cached JSON and in the
                // shelf that is returned.
                bookResult.getData().add(bookTypeListDinosaur);
                bookResult.getData().add(bookTypeListHY);
                bookResult.getData().add(bookTypeListHD);
                bookResult.getData().add(bookTypeListHT);
                bookResult.getData().add(bookTypeListCHE);


                Gson gson = new Gson();
                // Serializing bookResult is the only way its contents reach the caller, because
                // the catch block returns a freshly parsed copy of this cache.
                SharedPreferencesTool.saveShelfCache(context, gson.toJson(bookResult));
            }
            // Reached after either branch, including when a cache of a size other than three was
            // left untouched; throwing sends control to the catch block, which filters the cache
            // and produces the return value.
            throw new Exception("");

        } catch (Exception e) {
            //读取缓存
            String shelfCacheData = SharedPreferencesTool.getShelfCache(context, "");

            // With no cached shelf at this point the method returns null, so a non-null result
            // requires a saved cache.
            if (!"".equals(shelfCacheData)) {

                Gson gson=new Gson();
                // A parse failure here is outside any try block and propagates to the caller.
                BookResult bookResultData=gson.fromJson(shelfCacheData,BookResult.class);

                // Types are never removed here; only their book lists are replaced by the filtered
                // ones, which may be empty.
                for (BookTypeList bookTypeList : bookResultData.getData()) {
                    localBookBeanList = new ArrayList<>();
                    for (BookBean book : bookTypeList.getModels()) {
                        //图片本地路径
                        String modelFilePath = Contents.localModelPath + book.getCoverUri();
                        // HT and CHE covers are looked up by subName in Contents.modelFilePath
                        // instead, e.g. Contents.modelFilePath + "tiangong1" + ".jpg", and their
                        // coverUri is ignored.
                        String cover2Path = Contents.modelFilePath + book.getSubName() + ".jpg";
                        String mainName = book.getMainName();

                        File cache = new File(modelFilePath);
                        File cache2 = new File(cover2Path);
                        Logger.i("modelFilePath", "" + modelFilePath);
                        // Whether cache2 or cache has to exist for the book to be kept depends on
                        // whether mainName is found in newModel.
                        if (newModel.contains(mainName)) {

                            if (cache2.exists()) {
                                // The rewritten coverUri is only in the returned object and is not
                                // saved back, so the cache keeps the /var path and the next call
                                // rebuilds the local path from it.
                                book.setCoverUri(cover2Path);

                                localBookBeanList.add(book);
                            } else {
                                // The book is left out of this call's result and its version key
                                // set to 0, but the cached shelf still lists it, so it is checked
                                // again on the next call.
                                SharedPreferencesTool.saveShare(context, "" + book.getId(), 0);
                            }
                        } else {
                            if (cache.exists()) {
                                book.setCoverUri(modelFilePath);

                                localBookBeanList.add(book);

                            } else {
                                //本地图片不存在,版本置0
                                SharedPreferencesTool.saveShare(context, "" + book.getId(), 0);

                            }
                        }

                    }
                    //更新为本地数据,本地不存在则更新为空
                    bookTypeList.setModels(localBookBeanList);

                }


                // Each call returns a new parse of the cache, with books lacking a cover removed
                // and kept covers pointed at their local files.
                return bookResultData;
            } else {
                return null;
            }
        }
    }

    /**
     * The seeded 天宫一号 (HT) book, for both the first-run shelf and the upgrade of a three-type cache.
     */
    private static BookBean createTiangongBean() {
        // Builds a new instance on every call, so the upgrade and first-run branches each add
        // their own object; id 359 with version 2, and the detail, effect and play fields are set
        // to empty strings.
        BookBean tiangongBean = new BookBean();
        tiangongBean.setCaption("天宫一号");
        tiangongBean.setContent("天宫一号是中国自主研制的首个载人空间试验平台，由中国航天科技集团公司所属中国空间技术研究院（航天五院）和上海航天技术研究院（航天八院）研制。全长10.4米，最大直径3.35米，内部有效使用空间约15立方米，可满足3名航天员在舱内工作和生活需要，设计在轨寿命两年，实际在轨四年半，超期服役并开展多项拓展技术试验。天宫一号搭载长征二号FT1火箭，于2011年9月29日21时16分3秒在酒泉卫星发射中心发射。 天宫一号主体为短粗的圆柱型，重约8吨，直径比神舟飞船更大，采用两舱构型，分别为实验舱和资源舱。实验舱由密封的前锥段、柱段和后锥段组成，前端安装一个对接机构，以及交会对接测量和通信设备，用于支持与飞船实现交会对接。资源舱为轨道机动提供动力，为飞行提供能源。天宫一号飞行的主要任务是为实施空间交会对接试验提供目标飞行器；初步建立长期无人在轨运行、短期有人照料的载人空间试验平台，为空间站研制积累经验；进行空间科学实验、航天医学实验和空间技术试验。2011年11月3日，天宫一号与神舟八号飞船成功完成我国首次空间飞行器自动交会对接任务，并进行了二次自动交会对接。2012年6月18日，我国首位女航天员刘洋和其他两名男航天员一起，搭载神舟九号飞船进入太空，与天宫一号交会对接。在这之前，全世界已有56名女航天员到过太空，占航天员总数的约一成，我国的首位女宇航员将成为世界第57名女宇航员。2013年6月13日，天宫一号与神舟十号飞船成功完成自动交会对接");
        tiangongBean.setCoverUri("/var/models/tiangong1/tiangong1.jpg");
        tiangongBean.setDetailsBgUri("");
        tiangongBean.setDetailsUri("");
        tiangongBean.setEffectInitUri("");
        tiangongBean.setEffectOpenUri("");
        tiangongBean.setEffectPlayUri("");
        tiangongBean.setId(359);
        tiangongBean.setIntrodAdo("/var/audio/tiangongyihao.mp3");
        tiangongBean.setMainName("HT");
        tiangongBean.setModelBgUri("/var/models/tiangong1/tiangong1.png");
        tiangongBean.setModelUri("/var/models/15_tiangong1_laya/Conventional/15_tiangong1.lh");
        tiangongBean.setPalyBgUri("");
        tiangongBean.setPlayUri("");
        tiangongBean.setSubName("tiangong1");
        tiangongBean.setVersion(2);
        tiangongBean.setZipUri("/var/zip/15_tiangong1_laya.zip");
        return tiangongBean;
    }

    /**
     * The seeded 法拉利Enzo (CHE) book, for both the first-run shelf and the upgrade of a three-type cache.
     */
    private static BookBean createEnzoBean() {
        // Id 348 with version 2; since mainName CHE matches newModel, the catch block finds this
        // book's cover as "ENZO" + ".jpg" under Contents.modelFilePath rather than through
        // coverUri.
        BookBean enzoBean = new BookBean();
        enzoBean.setCaption("法拉利");
        enzoBean.setContent("法拉利是举世闻名的赛车和运动跑车的生产厂家，总部位于意大利马拉内罗，由恩佐·法拉利（Enzo Ferrari）于1947年创办，主要制造一级方程式赛车、赛车及高性能跑车。法拉利Enzo是历史上的一款传奇车型，以公司创始人的名字Enzo Ferrari（恩佐·法拉利）命名，国内则一般称其为法拉利Enzo。于2002年首发，价格高昂，全球限量售发仅399辆。Enzo采用了大量F1的技术，并配备F1的顺序换档变速箱和超大的碳纤陶瓷刹车碟。车身采用无骨架式车身，材料则是碳纤，目的是在减轻汽车重量的同时增加车身的硬度。车身的主体仅重92公斤，Enzo的底盘完全由碳纤维以及蜂窝铝夹层板制成，尽可能的满足对硬度，重量以及安全的要求。法拉利Enzo的动力源自一台12缸的自然吸气发动机，V型65度夹角结构，是一台参考了大量F1技术后，完全重新设计的发动机。该发动机的特性是5998cc排量，92毫米口径，行程为75.2毫米，每缸的容量是499.8cc，压缩比为11.2。该引擎盖的设计完全展示了F1的血统：斜顶式的燃烧室，每缸4个气门，进气以及排气管的设计都是为了能够适应最大的排气功效以及适应急烈的燃烧速度。");
        enzoBean.setCoverUri("/var/models/ENZO/ENZO.jpg");
        enzoBean.setDetailsBgUri("");
        enzoBean.setDetailsUri("");
        enzoBean.setEffectInitUri("");
        enzoBean.setEffectOpenUri("");
        enzoBean.setEffectPlayUri("");
        enzoBean.setId(348);
        enzoBean.setIntrodAdo("/var/audio/falaliEnzo.mp3");
        enzoBean.setMainName("CHE");
        enzoBean.setModelBgUri("/var/models/ENZO/ENZO.png");
        enzoBean.setModelUri("/var/models/16_ENZO_laya/Conventional/16_ENZO.lh");
        enzoBean.setPalyBgUri("");
        enzoBean.setPlayUri("");
        enzoBean.setSubName("ENZO");
        enzoBean.setVersion(2);
        enzoBean.setZipUri("/var/zip/16_ENZO_laya.zip");
        return enzoBean;
    }
}
