/*
 * Checks that LoginErrorNum.getErrorDesp maps null and the unknown code 12345 to the unknown-error
 * text, both success codes to one text, and related URS codes to shared texts. It also checks that
 * ProvinceCity returns a province's cities by the province's index in getProvince.
 */
package com.netease.pangu.tysite.constant;

import static com.netease.pangu.tysite.constant.LoginErrorNum.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginErrorRulesTest {
    @Test
    public void errorCodesMapToTheirTextAndUnknownOrNullToUnknown() {
        assertEquals("未知错误！", getErrorDesp(null));
        assertEquals("未知错误！", getErrorDesp(12345));
        assertEquals("登录成功", getErrorDesp(SUCCESS));
        assertEquals("登录成功", getErrorDesp(URS_SUCCESS));
        assertEquals(getErrorDesp(URS_ERROR_PWD_TOMANY_TIMES1), getErrorDesp(URS_ERROR_PWD_TOMANY_TIMES2));
        assertEquals("帐号或密码错误！", getErrorDesp(URS_ERROR_PASWORD));
        assertEquals("帐号或密码错误！", getErrorDesp(URS_USER_NOT_EXIST));
        assertEquals("帐号锁定！", getErrorDesp(URS_ACCOUNT_LOCKED));
        assertEquals("网络异常！", getErrorDesp(NETWORK_ERROR));
        // The two close codes must map to different texts.
        assertNotEquals(getErrorDesp(URS_LOGIN_IP_TOCLOSE), getErrorDesp(URS_LOGIN_TOCLOSE));
    }

    @Test
    public void eachProvinceHoldsItsOwnCities() {
        ProvinceCity pc = ProvinceCity.getInstance();
        // The province's index selects its cities, and zj + 1, the next province, must not list
        // 杭州.
        int zj = Arrays.asList(pc.getProvince()).indexOf("浙江");
        assertTrue(Arrays.asList(pc.getCitys(zj)).contains("杭州"));
        assertFalse(Arrays.asList(pc.getCitys(zj + 1)).contains("杭州"));
    }
}
