/*
 * Central list of the server endpoint URLs the app calls, each built by joining one of two base
 * hosts with a path. Endpoints under SERVER are plain paths, some grouped under /blacksecret/ and
 * others at the root. Endpoints under PHP_SERVER all point at one bbsapi.php script and pick the
 * action through the act query parameter. Every value is assembled when the class initialises, so
 * changing a base host moves all endpoints that are built from it.
 */
package com.lorvolia.livewallpaper.black;

public class Config {
    /**
     * Base host for most endpoints; changing it reroutes every constant built as SERVER + path.
     */
    public static final String SERVER = "https://api.wallpaper-app.example";
    /**
     * Base host for the bbsapi.php endpoints; only the act value differs between them.
     */
    public static final String PHP_SERVER = "https://php.wallpaper-app.example";

    /**
     * These constants share the /blacksecret/ prefix, unlike root-level paths such as NEW_BOTTLE
     * below.
     */
    public static final String NEW_SECRET = SERVER + "/blacksecret/newPost";
    public static final String LIST_SECRET = SERVER + "/blacksecret/nearbyPost";
    public static final String LIST_listVideo=SERVER+"/blacksecret/listVideo";
    public static final String LIST_GIFS = SERVER + "/blacksecret/listGifs";
    public static final String NEW_GIF = SERVER + "/blacksecret/NEW_GIF";

    public static final String NEW_BOTTLE = SERVER + "/createPost";
    public static final String addOrUpdateUser = SERVER + "/blacksecret/addOrUpdateUser";
    public static final String incrViews = SERVER + "/blacksecret/incrViews";

    public static final String recommandPost = SERVER + "/blacksecret/recommandPost";
    public static final String updateUserLocationInfo = SERVER + "/blacksecret/updateUserLocationInfo";
    public static final String newComment = SERVER + "/blacksecret/newComment";
    public static final String showAdmobAd = SERVER + "/blacksecret/showAdmobAd";
    public static final String enableSearchButton = SERVER + "/blacksecret/enableSearchButton";
    /**
     * Unlike its neighbours this field is not final, so any code can reassign it at runtime and
     * later reads see the new value.
     */
    public static  String  enableChatButtonAndJID = SERVER + "/enableChatButtonAndJID";
    public static final String showDialBtn = SERVER + "/blacksecret/showDialBtn";
    public static final String listComment = SERVER + "/blacksecret/listComment";
    public static final String appAdClick = SERVER + "/blacksecret/appAdClick";
    public static final String appUploadChatImage = SERVER + "/appUploadChatImage";
    public static final String AUTO_REG = SERVER + "/autoReg";
    public static final String UPLOAD_ICON = SERVER + "/appUploadIcon";
    public static final String showMsgBox = SERVER + "/showMsgBox";


    /**
     * Each bbsapi.php endpoint already carries a query string, so any extra parameters must be
     * joined with & rather than ?.
     */
    public static final String GET_UINFO = PHP_SERVER + "/bbsapi.php?act=uinfo";
    public static final String LikeEvent = PHP_SERVER + "/bbsapi.php?act=like";
    public static final String ViewEvent = PHP_SERVER + "/bbsapi.php?act=view";

    public static final String createReply = SERVER + "/createReply";
    public static final String sendBoxMessage = SERVER + "/sendBoxMessage";
    public static final String listMessageBox = SERVER + "/listMessageBox";
    public static final String listMessageBoxDetails = SERVER + "/listMessageBoxDetails";
    public static final String listLastMessageBoxDetails = SERVER + "/listLastMessageBoxDetails";

    public static final String listMyReply = SERVER + "/listMyReply";
    public static final String listImages = SERVER + "/blacksecret/listImages";

    public static final String BIND_SOCKETID = SERVER + "/BIND_SOCKETID";
    public static final String userUploadImage = SERVER + "/userUploadImage";
    public static final String uploadPushToken = SERVER + "/uploadPushToken";
    public static final String videoView= PHP_SERVER + "/bbsapi.php?act=videoView";

    public static final String uploadSearchWords = PHP_SERVER + "/bbsapi.php?act=uploadSearchWords";

    public static final String UploadVideo=SERVER+"/userUploadVideo";

    public static final String lastSearchWords = PHP_SERVER + "/bbsapi.php?act=lastSearchWords";
    public static final String myMedia = SERVER + "/myMedia";
    public static final String timeline = SERVER + "/timeline";



    public static final String listPost = SERVER + "/listPost";
    public static final String listUser = SERVER + "/listUser";
    public static final String reportPost = SERVER + "/reportPost";
    public static final String sendPost = SERVER + "/sendPost";
}
