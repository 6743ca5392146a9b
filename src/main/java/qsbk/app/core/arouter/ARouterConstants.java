/*
 * Groups the string and int constants that the routing setup shares: page paths, service paths,
 * query key names, interceptor priorities and source labels. The nested interfaces only act as
 * namespaces, so every field is implicitly public static final and is a compile-time constant, for
 * example in the @Route annotations of the degrade and path replace services.
 * ARouterPathReplaceService tests incoming paths against several Path values by prefix and writes
 * query keys as literals equal to some Param values. Changing a value here can therefore change
 * which branch a URI takes there, or which key a page reads.
 */
package qsbk.app.core.arouter;

public interface ARouterConstants {
    /**
     * Path
     */
    interface Path {
        /**
         * VERIFY ends in tabvalid, not verify. TAB is the target that the path replace service
         * uses for IM.LIST links, together with tab=message.
         */
        interface Home {
            String TAB = "/home/tab";
            String SPLASH = "/home/splash";
            String VERIFY = "/home/tabvalid";
        }

        /**
         * The path replace service sends LIKE and FOLLOW to REWARD with from=article_vote or
         * from=user_follow, and gives REWARD itself from=article_reward. Because those tests use
         * startsWith, any new path that begins with one of these strings would be caught by the
         * same branch.
         */
        interface Message {
            /**消息中心*/
            String CENTER = "/message/center";

            /**进入互动消息*/
            String REWARD = "/message/reward";

            /**进入赞消息*/
            String LIKE = "/message/like";

            /**进入关注消息*/
            String FOLLOW = "/message/follow";

            /**进入聊天列表（私信列表）*/
            String CHAT_LIST = "/message/chatlist";

            /**进入家族通知消息*/
            String FAMILY = "/live/message/family";
        }

        /**
         * The path replace service turns LIST into Home.TAB with tab=message, so old chat list
         * links open the home message tab.
         */
        interface IM {
            /**聊天列表（私信列表）*/
            String LIST = "/im/list";

            /**{sessionId}进入聊天会话*/
            String DETAIL = "/im/session";

            String SERVICE_OVO_INVITE = "/im/service/ovoinvite";
        }

        /**
         * WITHDRAW_RECORD is WITHDRAW plus one more segment, so a prefix test on WITHDRAW would
         * also match the record page.
         */
        interface Pay {
            /**进入充值页面*/
            String RECHARGE = "/pay/recharge";

            /**进入提现页面*/
            String WITHDRAW = "/pay/withdraw";

            /**进入提现明细页面*/
            String WITHDRAW_RECORD = "/pay/withdraw/record";
        }

        interface Web {
            /**{url}跳转Web通用链接*/
            String COMMON = "/web/common";

            /**{url}跳转Web全屏通用链接*/
            String FULL = "/web/full";

            /**{url}跳转系统浏览器*/
            String BROWSER = "/web/browser";

            /**选择本地图片页面*/
            String PICKER_IMAGE = "/web/picker/image";
            /**预览网络图片页面*/
            String PREVIEW_IMAGE = "/web/preview/image";
        }

        /**
         * DETAIL starts with /live while LIST starts with /family, so the two family pages do not
         * share a first path segment.
         */
        interface Family {
            String DETAIL = "/live/family/detail";
            /**跳转家族列表*/
            String LIST = "/family/list";
        }

        /**
         * Eight of these paths are rewritten by the path replace service to DETAIL plus a next
         * parameter: DRAW_BOX, GIFT_WALL, SHARE, FOLLOW, MINING, CRYSTAL, TRANS_WEB and WEB.
         */
        interface Live {
            String DETAIL = "/live/detail";

            String NEW = "/live/new";

            String COVER = "/live/cover";

            String NAME = "/live/name";

            String LEVEL = "/live/level";

            String GIFT_WALL = "/live/gift/wall";

            String GIFT_RANK = "/live/gift/rank";

            String DRAW_BOX = "/live/draw/box";

            String SHARE = "/live/share";

            String CRYSTAL = "/live/crystal";

            String FOLLOW = "/live/follow";

            String BAG = "/live/bag";

            String STORE = "/live/store";

            String NOBLE = "/live/noble";

            /**
             * NOBLE_PAY begins with NOBLE, so a prefix match on NOBLE would also catch the pay
             * page.
             */
            String NOBLE_PAY = "/live/noble/pay";

            String MINING = "/live/mining";

            String WEB = "/live/web";

            /**
             * TRANS_WEB is WEB plus /full. The replace service must test it before WEB, or
             * full-screen links would be given next=web.
             */
            String TRANS_WEB = "/live/web/full";

            String GENDER_PICKER = "/live/gender/picker";

            String GUARD = "/live/guard";

            String RANK = "/live/rank";

            String TASK = "/live/task";

            String NETWORK_DIAGNOSIS = "/live/diagnosis/config";

            String NETWORK_CONFIG = "/live/network/config";

            String NETWORK_TIP = "/live/network/tip";

            String SERVICE_PAY_DIALOG = "/live/service/paydialog";

            String PERMISSION = "/live/permission";

            String VIDEO_ENCODER_PARAM_CONFIG = "/live/video/encoder/param/config";
        }

        interface User {
            String LOGIN = "/user/login";

            String MOBILE_LOGIN = "/user/mobile/login";

            String MOBILE_BIND = "/user/mobile/bind";

            String DETAIL = "/user/detail";

            String ACCOUNT_MANAGE = "/user/account/manage";

            /**
             * FOLLOWING and FANS are redirected to LIST with type=follow or type=fans, and any
             * query already on the link is kept.
             */
            String FOLLOWING = "/user/following";

            String FANS = "/user/fans";

            String USER_FEED_VIDEO_LIST = "/user/feed/list";

            String RECOMMEND_FOLLOW = "/user/recommend/follow";

            String ADOLESCENT = "/user/adolescent";

            String EDIT = "/user/edit";

            /**
             * EDIT_MULTI_SELECT and EDIT_INPUT both begin with EDIT, so they are not distinct
             * under prefix matching.
             */
            String EDIT_MULTI_SELECT = "/user/edit/multi/select";

            String EDIT_INPUT = "/user/edit/input";

            String LIST = "/user/list";
        }

        interface Feed {
            String DETAIL = "/feed/detail";

            String PUBLISH = "/feed/publish";

            String PUBLISH_IMAGE = "/feed/publish/image";

            String PUBLISH_VIDEO = "/feed/publish/video";

            /**
             * PICKER_VIDEO sits under /live, not /feed, even though it is grouped with the feed
             * paths.
             */
            String PICKER_VIDEO = "/live/picker/video";
        }

        interface Video {
            String DETAIL = "/video/detail";
        }

        interface Audio {
            String DETAIL = "/audio/detail";
        }

        interface Me {
            String SETTING = "/me/setting";

            String FEEDBACK = "/me/feedback";

            String ABOUT = "/me/about";
        }

        interface OneVsOne {
            String NEW = "/ovo/new";

            String APPLY_FOR_PRIVILEGE = "/ovo/privilege";

            String LEAVE_MSG = "/ovo/leavemsg";

            String SHOW_VIDEO_LIST = "/ovo/showvideolist";

            String DETAIL = "/ovo/detail";

            String PAY = "/ovo/pay";
        }
    }

    /**
     * Config
     */
    interface Config {
        /**
         * 序列化器服务：对象--JSON
         * */
        String SERIALIZE_SERVICE = "/mremix/service/serialize";

        /**
         * 降级策略服务：拦截跳转--> or 容错处理
         * */
        String DEGRADE_SERVICE = "/mremix/service/degrade";

        /**
         * 路径替换服务：老版本路径转化为新版本路径
         * */
        String PATH_REPLACE_SERVICE = "/mremix/service/path/replace";

        /**
         * 跳转信息预处理服务：对跳转信息进行处理之后再跳转
         * */
        String PRETREATMENT_SERVICE = "/mremix/service/pretreatment";

        /**
         * 自定义的内部跳转服务
         * */
        String INNER_REDIRECT_SERVICE = "/lremix/service/inner/redirect";

        /**
         * NOTIFICATION_SERVICE starts with aremix and INNER_REDIRECT_SERVICE with lremix, while
         * the other service paths start with mremix.
         */
        String NOTIFICATION_SERVICE = "/aremix/service/notification";

        String FOLLOW_SERVICE = "/mremix/service/follow";

    }

    /**
     * 路由参数
     * */
    interface Param {
        /**基础页面跳转的{url/title/timeout}*/
        interface Web {
            String URL = "url";
            String TITLE = "title";
            String TIMEOUT = "timeout";
        }

        /**基础页面跳转的{from/id/path/page/pos/content/data/count/status/type/extra_json_data}*/
        interface Common {
            /**
             * FROM and TYPE equal the literal keys from and type that the path replace service
             * appends. A page reached through a rewritten link can read them through these
             * constants.
             */
            String FROM = "from";
            String ID = "id";
            String PATH = "path";
            String PAGE = "page";
            String POS = "pos";
            String CONTENT = "content";
            String DATA = "data";
            String COUNT = "count";
            String STATUS = "status";
            String TYPE = "type";
            String EXTRA_JSON_DATA = "extra_json_data";
        }

        /**首页跳转的{tab/message/me/ovo/video/live}*/
        interface Home {
            /**
             * TAB and SUB_TAB are key names, and the remaining fields are values for TAB. MESSAGE
             * is the value sent for old IM list links.
             */
            String TAB = "tab";
            String SUB_TAB = "subTab";
            String MESSAGE = "message";
            String LIVE = "live";
            /**
             * The value is 1v1 in lower case. Value.From.OVO is 1V1 in upper case, so the two are
             * not interchangeable in string comparisons.
             */
            String OVO = "1v1";
            String VIDEO = "video";
            String ME = "me";
        }

        /**用户跳转的{user/id/showMode}*/
        interface User {
            String USER = "user";
            /**
             * The key is userId, unlike Common.ID, which is id. The path replace service copies
             * this same userId key from the incoming query when it rewrites live web links.
             */
            String ID = "userId";
            String SOURCE = "userSource";
            String LEVEL = "level";
            String SHOW_MODE = "showMode";
            String FOLLOW = "follow";
            String FANS = "fans";
        }

        /**单个视频详情跳转{id}*/
        interface Video {
            String ID = "videoId";
        }

        /**家族页面跳转*/
        interface Family {
            String ID = "familyId";
        }

        /**
         * 密聊页面跳转 {sessionId}
         * */
        interface IM {
            String SESSION_ID = "sessionId";
        }

        /**消息中心跳转*/
        interface Message {
            /**
             * ARTICLE_VOTE, USER_FOLLOW and ARTICLE_REWARD are the from values that the replace
             * service attaches to REWARD links. CONTACT and IS_EDIT are not used there.
             */
            String CONTACT = "contact";

            String ARTICLE_REWARD = "article_reward";

            String ARTICLE_VOTE = "article_vote";

            String USER_FOLLOW = "user_follow";

            String IS_EDIT = "is_edit";
        }

        /**统计页面跳转*/
        interface Stat {
            String SOURCE = "state_source";

            String TAP_INDEX = "state_tap_index";
        }

        /**直播间跳转*/
        interface Live {
            /**
             * NEXT is the key, and the fields after it are its values. GIFT_WALL's value is
             * giftlist, which differs from its path segment gift/wall, so the two cannot be
             * derived from each other.
             */
            String NEXT = "next";

            String NEXT_DATA = "next_data";

            String WEB = "web";

            String TRANS_WEB = "trans_web";

            String GIFT_WALL = "giftlist";

            String DRAW_BOX = "drawBox";

            String SHARE = "share";

            String FOLLOW = "follow";

            String MINING = "mining";

            String CRYSTAL = "crystal";

            String GOLD = "gold";

            String NOBLE = "noble";

            String GUARD = "guard";
        }

        /**动态页面跳转*/
        interface Feed {
            String TOPIC = "topic";
        }

        /**商城跳转*/
        interface Mall {
            /**
             * The key mall_tab is distinct from Home.TAB, so a mall tab choice cannot collide with
             * the home tab key in the same query.
             */
            String TAB = "mall_tab";
        }

        /**背包跳转*/
        interface Backpack {
            /**
             * As with the mall, backpack_tab has its own key rather than reusing tab.
             */
            String TAB = "backpack_tab";
        }
    }

    /**
     * 附加
     * */
    interface Extra {
        /**
         * An int rather than a path string. It takes the same value, 1, as Priority.LOGIN.
         */
        public static final int LOGIN = 1;
    }

    /**
     * 过滤器优先级
     * */
    interface Priority {
        /**拦截未登录页面跳转过滤器优先级*/
        public static final int LOGIN = 1;

        /**拦截未审核页面跳转过滤器优先级*/
        public static final int VERIFY = 2;

        /**拦截直播间未开播关注跳转过滤器*/
        public static final int LIVE = 3;

        /**拦截OVO未认证跳转过滤器*/
        public static final int OVO = 4;

        /**拦截IM会话没权限过滤器*/
        public static final int IM = 5;
    }

    /**
     * 参数流向指定
     */
    interface Value {
        /**
         * Human-readable Chinese labels for where a navigation came from, carried as parameter
         * values rather than as keys.
         */
        interface From {
            String OTHER = "其他";

            String PERSON = "我的页面";
            /**消息首页通知入口*/
            String MESSAGE = "消息";

            String USER_PAGE = "个人主页";

            String CHAT = "私聊";

            String USER_CARD = "个人卡片";

            String MESSAGE_FOLLOW = "消息页关注";

            String FOLLOW = "关注";

            String LIVE_ROOM = "直播间";

            String NOTIFICATION = "通知";

            String ANCHOR_INVITE = "主播邀请";

            String FEED = "短视频";

            String MARKET = "商城";

            String TASK = "我的任务";

            String OVO = "1V1";

            String OVO_LIST = "1V1交友页";

            String OVO_MALE_USER_LIST = "用户列表";

            String OVO_SHOW_LIST = "交友视频";

            String MESSAGE_LIST = "消息列表";

            String RECHARGE_ACTIVITY = "充值活动";

            String AUDIO_ROOM = "语音间";
        }
    }

}
