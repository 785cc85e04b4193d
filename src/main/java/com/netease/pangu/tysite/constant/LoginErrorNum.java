/*
 * Defines numeric login results from local steps, the verification server and the URS service, and
 * turns any of them into a Chinese message for display. getErrorDesp holds the only logic: a null
 * check, then a switch over the constants. Null, or any code without a case, gets a generic
 * unknown-error message.
 */
package com.netease.pangu.tysite.constant;

public class LoginErrorNum {
    public static final int SUCCESS=0;
    public static final int NETWORK_ERROR=3;
    public static final int UNKNOWN_ERROR=99;
    /**
     * 13, 16 and 17 equal the generic server codes in Constants, so either set can name the same
     * number.
     */
    public static final int VERIFY_SERVER_ERROR = 13; //验证服务器异常
    public static final int VERIFY_PARAM_ERROR = 16; //验证服务器参数错误
    public static final int VERIFY_DATABASE_ERROR = 17; //验证服务器数据库错误
    public static final int FAIL_GET_AVATAR=5000;
    public static final int FAIL_NO_PWD_OR_USERNAME=5001;
    public static final int FAIL_SELFCODE_GETROLELIST_FAIL=888810;
    /**
     * Two codes mean too many password attempts, 412 and 412415, and getErrorDesp maps both to one
     * message.
     */
    public static final int URS_ERROR_PWD_TOMANY_TIMES1=412;//密码尝试次数过多
    public static final int URS_ERROR_PWD_TOMANY_TIMES2=412415;
    public static final int URS_SUCCESS=201;
    public static final int URS_ERROR_SERVICE_MAINTENCE = 503; // URS服务器正在维护
    public static final int URS_ERROR_SERVICE= 500; // URS服务器异常
    public static final int URS_ERROR_PARAM= 401;//参数错误，请检查
    public static final int URS_ERROR_PASWORD= 460;//用户名或密码错误
    public static final int URS_USER_NOT_EXIST= 420; // 用户不存在或者密码错误
    public static final int URS_ACCOUNT_LOCKED= 422;//账号被锁定
    public static final int URS_VIP_OR_188_FREEZED= 423;//用户被冻结
    public static final int URS_INVALID_APP_ID= 427;//APPID非法
    public static final int URS_LOGIN_REFER_LIMIT= 433;
    public static final int URS_LOGIN_ERR_IP_TOMANY_TIMES = 412414; // 错误次数过多
    public static final int URS_LOGIN_IP_TOCLOSE = 460416; // 你的IP今天登陆过于频繁，请稍后再试！
    public static final int URS_LOGIN_IP_TOMANY = 460417; // 你的IP今天登陆次数过多，请明天再试！
    public static final int URS_LOGIN_TOMANY = 460418; // 您今天登陆次数过多，请明天再试！
    public static final int URS_LOGIN_TOCLOSE = 460419; // 您的登陆操作过于频繁，请稍后再试！



    /**
     * The null check must run first, because the switch unboxes the Integer and a null would throw
     * NullPointerException. UNKNOWN_ERROR (99) has no case, so it reaches the generic message
     * through default, as does any other unlisted code such as 404.
     */
    public static String getErrorDesp(Integer errorNum){
        String errorDesp;
        if (errorNum==null){
            errorDesp="未知错误！";
        }else{
            // Each case constant has a distinct value, and a duplicate would stop the switch from
            // compiling, so check any new code against the existing ones.
            switch (errorNum){
                // SUCCESS (0) and URS_SUCCESS (201) both give the same success text.
                case SUCCESS:
                    errorDesp="登录成功";
                    break;
                case URS_SUCCESS:
                    errorDesp="登录成功";
                    break;
                case NETWORK_ERROR:
                    errorDesp="网络异常！";
                    break;
                case VERIFY_SERVER_ERROR:
                    errorDesp="验证服务器异常！";
                    break;
                case VERIFY_PARAM_ERROR:
                    errorDesp="验证服务器参数错误！";
                    break;
                case VERIFY_DATABASE_ERROR:
                    errorDesp="验证服务器数据库错误！";
                    break;
                case FAIL_GET_AVATAR:
                    errorDesp="获取头像失败！";
                    break;
                case FAIL_NO_PWD_OR_USERNAME:
                    errorDesp="没有帐号或密码！";
                    break;
                case FAIL_SELFCODE_GETROLELIST_FAIL:
                    errorDesp="获取角色列表失败！";
                    break;
                case URS_ERROR_PWD_TOMANY_TIMES1:
                case URS_ERROR_PWD_TOMANY_TIMES2:
                    errorDesp="您今天登录错误次数已经太多，请明天再试！";
                    break;
                case URS_ERROR_SERVICE_MAINTENCE:
                    errorDesp="URS服务器正在维护！";
                    break;
                case URS_ERROR_SERVICE:
                    errorDesp="URS服务器端错误！";
                    break;
                case URS_ERROR_PARAM:
                    errorDesp="参数非法！";
                    break;
                // 460 and 420 share one account-or-password message, so the text does not reveal
                // which check failed.
                case URS_ERROR_PASWORD:
                    errorDesp="帐号或密码错误！";
                    break;
                case URS_USER_NOT_EXIST:
                    errorDesp="帐号或密码错误！";
                    break;
                case URS_ACCOUNT_LOCKED:
                    errorDesp="帐号锁定！";
                    break;
                case URS_VIP_OR_188_FREEZED:
                    errorDesp="用户被冻结！";
                    break;
                case URS_INVALID_APP_ID:
                    errorDesp="传入的APPID非法！";
                    break;
                case URS_LOGIN_REFER_LIMIT:
                    errorDesp="Referer 受限！";
                    break;
                case URS_LOGIN_ERR_IP_TOMANY_TIMES:
                    errorDesp="您的IP登录错误次数过多，请稍候再试！";
                    break;
                // The four frequency limits 460416 to 460419 each get their own message; their
                // cases are listed out of numeric order, which a switch allows.
                case URS_LOGIN_IP_TOMANY:
                    errorDesp="您的IP今天登录次数过多，请明天再试！";
                    break;
                case URS_LOGIN_TOMANY:
                    errorDesp="您今天登录次数过多,请明天再试！";
                    break;
                case URS_LOGIN_TOCLOSE:
                    errorDesp="您的登录操作过于频繁，请稍候再试！";
                    break;
                case URS_LOGIN_IP_TOCLOSE:
                    errorDesp="您的IP今天登录过于频繁，请稍后再试！";
                    break;
                default:
                    errorDesp="未知错误！";
            }
        }
        return errorDesp;
    }



}
