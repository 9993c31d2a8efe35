/*
 * Stand-in data for the app's API server (see ApiServer): what the server holds. Fields are named
 * as the JSON keys of the app's beans (com.pririvia.camera.netcenter.api.bean.*); tests and runs
 * may change the lists before the app asks.
 */
package apiserver;

import com.google.gson.annotations.SerializedName;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class ApiData {

    /** Objects put into the OSS bucket (UploadApi), by object key. */
    public final Map<String, byte[]> objects = new java.util.concurrent.ConcurrentHashMap<>();

    /** FilmInfoRspItem; each scene entry is "key|label", as the store shows the label */
    public static final class Film {
        public Integer id;
        public String tip;
        public String name;
        public String desc;
        public String vendor;
        public String iso;
        public String ISO;
        public String year;
        public String color;
        public String material;
        public String picture;
        public String platform;
        public String special;
        public String tag;
        public Float price;
        public Integer isPurchase;
        public Integer status;
        public Integer number;
        public Integer fromNew = 0;
        public Integer filmBaseType = 0;
        public Integer filmNegativeType = 0;
        public Integer doubleSize = 0;
        public Integer importVideo = 0;
        public List<String> cover = new ArrayList<>();
        public List<String> cover2d = new ArrayList<>();
        public List<String> image = new ArrayList<>();
        public List<String> previewImage = new ArrayList<>();
        public List<String> descImage = new ArrayList<>();
        public List<String> topPoster = new ArrayList<>();
        public List<String> animatic = new ArrayList<>();
        public List<String> animaticName = new ArrayList<>();
        public List<String> scene = new ArrayList<>();
        public List<String> theme = new ArrayList<>();
        public String zipUrl;
        public String md5;
        public Effect effect;

        Film(int id, String tip, String name, float price, int isPurchase, String... scene) {
            this.id = id;
            this.tip = tip;
            this.name = name;
            this.price = price;
            this.isPurchase = isPurchase;
            this.status = 1;
            this.platform = "all";
            this.number = 36;
            this.scene.addAll(Arrays.asList(scene));
        }
    }

    /** Effect */
    public static final class Effect {
        public String zipUrl;
        public String md5;
    }

    /** StoreBanner */
    public static final class Banner {
        public Integer id;
        public String name;
        public String poster;
        public String url;
        public String platform = "all";
        public String startVersion;
        public String endVersion;
        public int online = 1;
        public Integer status = 1;
    }

    /** StoreTab */
    public static final class Tab {
        public String name;
        @SerializedName("name-en")
        public String nameEn;
        @SerializedName("name-zh")
        public String nameZh;
        @SerializedName("film-list")
        public List<String> filmList;

        Tab(String name, String nameEn, String nameZh, String... films) {
            this.name = name;
            this.nameEn = nameEn;
            this.nameZh = nameZh;
            this.filmList = Arrays.asList(films);
        }
    }

    /** UpdateVersion */
    public static final class Update {
        public Integer id;
        public String version;
        public String desc;
        public String cover;
        public String url;
        public String platform = "all";
        public Integer online = 1;
        public Integer status = 1;
        public int forceUpdate;
    }

    /** PrivacyResp; url is a path under the server, answered as a full URL */
    public static final class Privacy {
        public Integer id;
        public Integer online;
        public String version;
        public String url;

        Privacy(int id, int online, String version, String url) {
            this.id = id;
            this.online = online;
            this.version = version;
            this.url = url;
        }
    }

    /** ProductDto; the button shows confirmText */
    public static final class Product {
        public String region;
        public float price;
        public String sku;
        public String confirmText;
        public String detailDesc;
        public int forever;
        public Promotion promotions = new Promotion();

        Product(String region, float price, String sku, String detailDesc, int forever) {
            this.region = region;
            this.price = price;
            this.sku = sku;
            this.confirmText = price + " / " + detailDesc;
            this.detailDesc = detailDesc;
            this.forever = forever;
        }
    }

    /** Promotions: type 0 is the plain offer; a discount between 0 and 10 (exclusive) shows the original price */
    public static final class Promotion {
        public int type;
        public float discount;
    }

    public final List<Film> films = new ArrayList<>(Arrays.asList(
            new Film(1, "fimoCenturia100", "Centuria 100", 0f, 0, "daily|Daily", "street|Street"),
            new Film(2, "fimoDE200", "DE 200", 0f, 0, "daily|Daily"),
            new Film(3, "fimoTSE50", "TSE 50", 6f, 1, "portrait|Portrait"),
            new Film(4, "fimoBeauty400", "Beauty 400", 6f, 1, "portrait|Portrait"),
            new Film(5, "fimoEK80", "EK 80", 12f, 1, "landscape|Landscape"),
            new Film(6, "fimoPolaroid01", "Polaroid", 12f, 1, "instant|Instant")));

    public final List<Banner> banners = new ArrayList<>();

    public final List<Tab> tabs = new ArrayList<>(Arrays.asList(
            new Tab("daily", "Daily", "日常", "fimoCenturia100", "fimoDE200", "fimoEK80"),
            new Tab("portrait", "Portrait", "人像", "fimoTSE50", "fimoBeauty400"),
            new Tab("instant", "Instant", "拍立得", "fimoPolaroid01")));

    /** Film effect packs (zip files) by film tip, served at CommonApi's /fimo-effect/pack?tip=. */
    public final Map<String, byte[]> effectPacks = new java.util.concurrent.ConcurrentHashMap<>();

    public final List<Update> updates = new ArrayList<>();

    public final List<Privacy> privacy = new ArrayList<>(Arrays.asList(
            new Privacy(1, 1, "1.0", "privacy/1.0")));

    public final List<Product> products = new ArrayList<>(Arrays.asList(
            new Product("CN", 18f, "vip_month", "1 month", 0),
            new Product("CN", 128f, "vip_forever", "forever", 1),
            new Product(null, 2.99f, "vip_month_intl", "1 month", 0)));

    public String subscriptionTitle = "VIP";

    /** System settings (QRCodeResp's data) by type: the trial count and the service page's QR image URL. */
    public final Map<String, String> sysConfig = new java.util.concurrent.ConcurrentHashMap<>();

    /** Config-centre values of one bssCode; version goes up with each change. */
    public static final class ConfigSet {
        public long version = 1;
        public final Map<String, String> values = new LinkedHashMap<>();
    }

    public final Map<String, ConfigSet> configs = new HashMap<>();

    /** Statistics reports taken at StatsApi.PATH, one field map each, in the order they came. */
    public final List<Map<String, String>> statsReports = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** UserCommonRsp: an account of the user service */
    public static final class Account {
        public final UserInfo user = new UserInfo();
        public Subscription subscribe = new Subscription();
        public final List<Object> films = new ArrayList<>();
        public final List<String> filmsCommonOrder = new ArrayList<>();

        Account(String id, String uuid, String name) {
            user.id = id;
            user.name = name;
            user.token = "token-" + uuid;
        }
    }

    /** UserCommonRsp.User */
    public static final class UserInfo {
        public String id;
        public String orgin;
        public String name;
        public String icon = "";
        public String phone = "";
        public String token;
        public String sync = "SYNC";
        public String time = "2024-01-01 00:00:00";
    }

    /** UserSubscription */
    public static final class Subscription {
        public boolean valid;
        public long endTime;
        public int forever;
        public String sku;
    }

    /** Accounts by the uuid they log in with. */
    public final Map<String, Account> users = new java.util.concurrent.ConcurrentHashMap<>();

    /** The last SMS code sent to each phone. */
    public final Map<String, String> smsCodes = new java.util.concurrent.ConcurrentHashMap<>();

    /** The server's own address, which the URLs of its stored objects start with. */
    public final String baseUrl;

    public ApiData(String baseUrl) {
        this.baseUrl = baseUrl;
        for (Film film : films) {
            film.cover2d.add(putPicture("covers/" + film.tip + ".png"));
        }
        sysConfig.put("testTimes", "1");
        sysConfig.put("qrCode", putPicture("service/qrcode.png"));
        ConfigSet fimo = new ConfigSet();
        fimo.values.put("push_reg_type", "1");
        fimo.values.put("push_custom_host", "");
        fimo.values.put("bind_phone_dlg_count_limit", "3");
        fimo.values.put("user_register_time_base_line", "0");
        fimo.values.put("refresh_interval_time", "3600");
        configs.put("fimo", fimo);
    }

    /** Keeps a placeholder picture (one solid colour) in the object storage and gives its URL. */
    private String putPicture(String key) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(8, 12, BufferedImage.TYPE_INT_RGB), "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        objects.put(key, png.toByteArray());
        return baseUrl + UploadApi.BUCKET + "/" + key;
    }

    // Settings and feedback part (FeedbackApi)

    /** One feedback upload: its form fields, and each file part by its field name. */
    public static final class Feedback {
        public final Map<String, String> fields = new java.util.LinkedHashMap<>();
        public final Map<String, String> fileNames = new java.util.LinkedHashMap<>();
        public final Map<String, byte[]> files = new java.util.LinkedHashMap<>();
    }

    /** Feedback uploads received, oldest first. */
    public final List<Feedback> feedbacks = new java.util.concurrent.CopyOnWriteArrayList<>();

    // account: WeChat's OAuth host and the app server's WeChat Pay orders (AccountApi)

    /** A WeChat user, as WeChat's OAuth host describes it (the keys of its userinfo answer). */
    public static final class WeChatUser {
        /**
         * The userinfo answer built from these fields has no privilege list, which WeChat's answer
         * includes.
         */
        public String openid;
        public String unionid;
        public String nickname;
        public int sex;
        public String headimgurl = "";
        public String country = "";
        public String province = "";
        public String city = "";

        public WeChatUser(String openid, String nickname) {
            this.openid = openid;
            // Derived from the openid here, whereas WeChat issues the unionid as a separate opaque
            // id shared across one developer account's apps.
            this.unionid = "union-" + openid;
            this.nickname = nickname;
        }
    }

    /** Authorization codes WeChat has issued, each for its user; a code is good once. */
    public final Map<String, WeChatUser> weChatCodes = new java.util.concurrent.ConcurrentHashMap<>();

    /** Access tokens handed out for codes. */
    public final Map<String, WeChatUser> weChatTokens = new java.util.concurrent.ConcurrentHashMap<>();

    /** A WeChat Pay order of a film or a plan; unpaid unless a test marks it paid. */
    public static final class Order {
        public String appOrderId;
        public String userId;
        public String goodId;
        public boolean paid;
    }

    /** Orders by appOrderId. */
    public final Map<String, Order> orders = new java.util.concurrent.ConcurrentHashMap<>();

    // Campaigns (CampaignApi): the start pop-up and the holiday campaign, none until set.

    /** StartPopConfigResp */
    public static final class StartPop {
        public Integer id;
        public String type;
        public String content;
        public String pop;
        public String platform = "all";
    }

    public StartPop startPop;

    /** HolidayActivityResp; the status follows startTime and endTime (epoch ms) */
    public static final class Holiday {
        public Integer promoteID;
        public String url;
        public Integer showTimes;
        public String[] promote;
        public long startTime;
        public long endTime;
    }

    public Holiday holiday;
}
