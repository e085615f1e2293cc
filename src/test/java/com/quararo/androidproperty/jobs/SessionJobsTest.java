package com.quararo.androidproperty.jobs;

import static org.junit.Assert.assertEquals;

import com.quararo.androidproperty.AppTestCase;
import com.quararo.androidproperty.actvity.base.CustomerServiceActivity;
import com.quararo.androidproperty.actvity.base.EnsureSafeActivity;
import com.quararo.androidproperty.actvity.base.MaintainActivity;

import org.junit.Test;

import stubserver.Store;

import zuo.biao.library.util.PreferenceUtils;

public class SessionJobsTest extends AppTestCase {

    @Test
    public void eachRoleLogsInToItsHome() {
        loginAs("kefu", CustomerServiceActivity.class);
        loginAs("baoan", EnsureSafeActivity.class);
        loginAs("jingli", MaintainActivity.class);
        assertEquals(Store.str(staff("jingli"), "login_key"), PreferenceUtils.getPrefString(app(), "login_key"));
    }
}
