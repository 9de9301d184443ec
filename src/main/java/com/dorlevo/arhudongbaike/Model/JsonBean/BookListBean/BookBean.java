/*
 * Holds one book's metadata and resource paths, filled through the all-arguments constructor or
 * the setters. getLocalPath turns the object into a JSON string that uses the field names as keys
 * and points resource paths under Contents.localModelPath. That method reads each field through
 * its getter and puts the prefix in front of the path fields. It splits the three play-style
 * fields on ';' and prefixes each piece, and copies the remaining fields unchanged.
 */
package com.dorlevo.arhudongbaike.Model.JsonBean.BookListBean;

import com.dorlevo.arhudongbaike.Model.Contents;
import com.google.gson.JsonObject;

public class BookBean {
    private int id;
    private String appId;
    private String mainName;
    private String subName;
    private String caption;
    private String coverUri;
    private String modelBgUri;
    private String detailsBgUri;
    private String palyBgUri;
    private String modelUri;
    private String detailsUri;
    /**
     * Up to three ';'-separated paths; getLocalPath prefixes each non-empty piece on its own.
     */
    private String playUri;
    private String sceneUri;
    private String effectInitUri;
    private String effectOpenUri;
    /**
     * Same ';'-separated form as playUri, rebuilt piece by piece in getLocalPath.
     */
    private String effectPlayUri;
    /**
     * Same ';'-separated form as playUri, rebuilt piece by piece in getLocalPath.
     */
    private String cartoonPlayUri;
    /**
     * Copied into getLocalPath's JSON without the path prefix, unlike most String fields.
     */
    private String content;
    private String introdAdo;
    /**
     * Copied as-is by getLocalPath, so it keeps whatever form it arrives in.
     */
    private String cartoonZip;
    /**
     * Copied as-is by getLocalPath, like cartoonZip.
     */
    private String zipUri;
    private int version;

    /**
     * Takes every field in declaration order; because most parameters are Strings, swapped
     * arguments still compile, so callers must keep the order exactly.
     */
    public BookBean(int id, String appId, String mainName, String subName, String caption, String coverUri,
                    String modelBgUri, String detailsBgUri, String palyBgUri, String modelUri, String detailsUri,
                    String playUri, String sceneUri, String effectInitUri, String effectOpenUri, String effectPlayUri,
                    String cartoonPlayUri, String content, String introdAdo, String cartoonZip, String zipUri,
                    int version) {
        this.id = id;
        this.appId = appId;
        this.mainName = mainName;
        this.subName = subName;
        this.caption = caption;
        this.coverUri = coverUri;
        this.modelBgUri = modelBgUri;
        this.detailsBgUri = detailsBgUri;
        this.palyBgUri = palyBgUri;
        this.modelUri = modelUri;
        this.detailsUri = detailsUri;
        this.playUri = playUri;
        this.sceneUri = sceneUri;
        this.effectInitUri = effectInitUri;
        this.effectOpenUri = effectOpenUri;
        this.effectPlayUri = effectPlayUri;
        this.cartoonPlayUri = cartoonPlayUri;
        this.content = content;
        this.introdAdo = introdAdo;
        this.cartoonZip = cartoonZip;
        this.zipUri = zipUri;
        this.version = version;

    }

    /**
     * Leaves every String null and id and version at 0 until the setters run; getLocalPath turns a
     * null playUri, sceneUri, effectPlayUri or cartoonPlayUri into an empty string.
     */
    public BookBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMainName() {
        return mainName;
    }

    public void setMainName(String mainName) {
        this.mainName = mainName;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCoverUri() {
        return coverUri;
    }

    public void setCoverUri(String coverUri) {
        this.coverUri = coverUri;
    }

    public String getModelBgUri() {
        return modelBgUri;
    }

    public void setModelBgUri(String modelBgUri) {
        this.modelBgUri = modelBgUri;
    }

    public String getDetailsBgUri() {
        return detailsBgUri;
    }

    public void setDetailsBgUri(String detailsBgUri) {
        this.detailsBgUri = detailsBgUri;
    }

    public String getPalyBgUri() {
        return palyBgUri;
    }

    public void setPalyBgUri(String palyBgUri) {
        this.palyBgUri = palyBgUri;
    }

    public String getModelUri() {
        return modelUri;
    }

    public void setModelUri(String modelUri) {
        this.modelUri = modelUri;
    }

    public String getDetailsUri() {
        return detailsUri;
    }

    public void setDetailsUri(String detailsUri) {
        this.detailsUri = detailsUri;
    }

    public String getPlayUri() {
        return playUri;
    }

    public void setPlayUri(String playUri) {
        this.playUri = playUri;
    }

    public String getSceneUri() {
        return sceneUri;
    }

    public void setSceneUri(String sceneUri) {
        this.sceneUri = sceneUri;
    }

    public String getEffectInitUri() {
        return effectInitUri;
    }

    public void setEffectInitUri(String effectInitUri) {
        this.effectInitUri = effectInitUri;
    }

    public String getEffectOpenUri() {
        return effectOpenUri;
    }

    public void setEffectOpenUri(String effectOpenUri) {
        this.effectOpenUri = effectOpenUri;
    }

    public String getEffectPlayUri() {
        return effectPlayUri;
    }

    public void setEffectPlayUri(String effectPlayUri) {
        this.effectPlayUri = effectPlayUri;
    }

    public String getCartoonPlayUri() {
        return cartoonPlayUri;
    }

    public void setCartoonPlayUri(String cartoonPlayUri) {
        this.cartoonPlayUri = cartoonPlayUri;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIntrodAdo() {
        return introdAdo;
    }

    public void setIntrodAdo(String introdAdo) {
        this.introdAdo = introdAdo;
    }

    public String getCartoonZip() {
        return cartoonZip;
    }

    public void setCartoonZip(String cartoonZip) {
        this.cartoonZip = cartoonZip;
    }

    public String getZipUri() {
        return zipUri;
    }

    public void setZipUri(String zipUri) {
        this.zipUri = zipUri;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Lists every field as name:value pairs joined by commas, in declaration order.
     */
    @Override
    public String toString() {
        return "id:" + id +
                ", appId:'" + appId +
                ", mainName:'" + mainName +
                ", subName:'" + subName +
                ", caption:'" + caption +
                ", coverUri:'" + coverUri +
                ", modelBgUri:'" + modelBgUri +
                ", detailsBgUri:'" + detailsBgUri +
                ", palyBgUri:'" + palyBgUri +
                ", modelUri:'" + modelUri +
                ", detailsUri:'" + detailsUri +
                ", playUri:'" + playUri +
                ", sceneUri:'" + sceneUri +
                ", effectInitUri:'" + effectInitUri +
                ", effectOpenUri:'" + effectOpenUri +
                ", effectPlayUri:'" + effectPlayUri +
                ", cartoonPlayUri:'" + cartoonPlayUri +
                ", content:'" + content +
                ", introdAdo:'" + introdAdo +
                ", cartoonZip:'" + cartoonZip +
                ", zipUri:'" + zipUri +
                ", version:" + version;
    }

    /**
     * Returns a JSON string rather than a new BookBean. httpSavePath is only used to cut the
     * remote prefix off a cover starting with "http", so it must be the exact leading part of such
     * a cover.
     */
    public String getLocalPath(String httpSavePath) {
        // Read once so every relocated entry below shares the same prefix.
        String localSavePath = Contents.localModelPath;
        JsonObject localModels = new JsonObject();
        localModels.addProperty("id", getId());
        localModels.addProperty("appId", getAppId());
        localModels.addProperty("mainName", getMainName());
        localModels.addProperty("subName", getSubName());
        localModels.addProperty("caption", getCaption());
        // A cover starting with "http" has the httpSavePath prefix cut off, a cover that is already
        // a local path has the local prefix cut off; what is left gets the local prefix.
        String cover = getCoverUri();
        if (cover != null && cover.startsWith("http")) {
            cover = cover.substring(httpSavePath.length(), cover.length());
        } else if (cover != null && cover.startsWith(Contents.localModelPath)) {
            cover = cover.substring(Contents.localModelPath.length(), cover.length());
        }
        localModels.addProperty("coverUri", localSavePath + cover);
        // These fields get the prefix with no check, so a value already starting with it or with
        // "http" gains a second prefix.
        localModels.addProperty("modelBgUri", localSavePath + getModelBgUri());
        localModels.addProperty("detailsBgUri", localSavePath + getDetailsBgUri());
        localModels.addProperty("palyBgUri", localSavePath + getPalyBgUri());
        localModels.addProperty("modelUri", localSavePath + getModelUri());
        localModels.addProperty("detailsUri", localSavePath + getDetailsUri());
        String playUri = getPlayUri();
        if (playUri != null) {
            StringBuilder stringBuilder = new StringBuilder();
            // Limit 3 gives at most three pieces and keeps trailing empty ones; any further ';'
            // stays inside the third piece. Example: "a;;b" gives ["a","","b"], which builds
            // "L/a;;L/b;" where L is the prefix.
            String[] fullplayuri = playUri.split(";", 3);
            for (String p :
                    fullplayuri) {
                // An empty piece adds only the separator so blank slots keep their position, e.g.
                // "a;" splits to ["a",""] and ends as "L/a;".
                if (p == null || p.length() == 0) {
                    stringBuilder.append(";");
                    continue;
                }
                stringBuilder.append(localSavePath + p + ";");
            }
            String playPath = stringBuilder.toString();
            // Drops the single trailing ';' added after the last piece. The builder is never empty
            // here because split returns at least one piece, so "" maps to "".
            localModels.addProperty("playUri", playPath.substring(0, playPath.length() - 1));
        } else {
            localModels.addProperty("playUri", "");
        }
        // sceneUri is the only single-path field whose null is mapped to "" instead of being
        // prefixed.
        if (getSceneUri() != null) {
            localModels.addProperty("sceneUri", localSavePath + getSceneUri());
        } else {
            localModels.addProperty("sceneUri", "");
        }
        localModels.addProperty("effectInitUri", localSavePath + getEffectInitUri());
        localModels.addProperty("effectOpenUri", localSavePath + getEffectOpenUri());
        String effecturi = getEffectPlayUri();
        if (effecturi != null) {
            StringBuilder stringBuilder = new StringBuilder();
            // Same three-piece split and rebuild as playUri above.
            String[] fullplayuri = effecturi.split(";", 3);
            for (String p :
                    fullplayuri) {
                if (p == null || p.length() == 0) {
                    stringBuilder.append(";");
                    continue;
                }
                stringBuilder.append(localSavePath + p + ";");
            }
            String efPlayPath = stringBuilder.toString();
            localModels.addProperty("effectPlayUri", efPlayPath.substring(0, efPlayPath.length() - 1));
        } else {
            localModels.addProperty("effectPlayUri", "");
        }
        String cartoonuri = getCartoonPlayUri();
        if (cartoonuri != null) {
            StringBuilder stringBuilder = new StringBuilder();
            // Same three-piece split and rebuild as playUri above.
            String[] fullplayuri = cartoonuri.split(";", 3);
            for (String p :
                    fullplayuri) {
                if (p == null || p.length() == 0) {
                    stringBuilder.append(";");
                    continue;
                }
                stringBuilder.append(localSavePath + p + ";");
            }
            String cartoonPalyPath = stringBuilder.toString();
            localModels.addProperty("cartoonPlayUri", cartoonPalyPath.substring(0, cartoonPalyPath.length() - 1));
        } else {
            localModels.addProperty("cartoonPlayUri", "");
        }
        // content, cartoonZip, zipUri and version pass through unchanged, while introdAdo between
        // them gets the prefix like a path.
        localModels.addProperty("content", getContent());
        localModels.addProperty("introdAdo", localSavePath + getIntrodAdo());
        localModels.addProperty("cartoonZip", getCartoonZip());
        localModels.addProperty("zipUri", getZipUri());
        localModels.addProperty("version", getVersion());
        // Gson's JsonObject keeps properties in insertion order, so the output lists keys in the
        // order added above.
        return localModels.toString();
    }
}
