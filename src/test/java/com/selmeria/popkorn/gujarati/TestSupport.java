package com.selmeria.popkorn.gujarati;

import android.app.Application;

import com.selmeria.popkorn.gujarati.model.PermissionModel;
import com.selmeria.popkorn.gujarati.slider.SampleLinesStyledMethods;
import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;
import com.selmeria.registration.IdealLicense;
import com.selmeria.registration.LicenceInformation;
import com.selmeria.registration.QueryCreator;
import com.selmeria.registration.UserPublicData;
import com.selmeria.registration.Util;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;

import webservice.WebServiceStandIn;

import static org.robolectric.Shadows.shadowOf;

/** What several tests need to begin where a user would be: stand-in, permissions, licence row. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the web-service stand-in on a free loopback port and points base_url at it. */
    public static WebServiceStandIn startWebService(File dataDir) {
        WebServiceStandIn web = WebServiceStandIn.start(0, dataDir);
        PrefrenceHelper.setBaseUrl(app(), web.getBaseUrl());
        return web;
    }

    public static void grantAppPermissions() {
        for (PermissionModel model : SampleLinesStyledMethods.getAppPermissions()) {
            shadowOf(app()).grantPermissions(model.getPermission());
        }
    }

    /**
     * Puts a licence row into ideal_licence.db as a successful activation leaves it, and stores the
     * DeviceId preference as BaseActivationActivity.InsertSuccessTask does.
     */
    public static void insertLicence(int productId, String subjectIds, int days, long registeredAt,
                                     String deviceId, String cardId) {
        UserPublicData.getInstance().setInternalDataBase(null);
        IdealLicense.initialization(app(), "");
        LicenceInformation licence = new LicenceInformation();
        licence.setStatus(1);
        licence.setProduct_id(productId);
        licence.setSubject_id(subjectIds);
        licence.setExpiry_date(String.valueOf(days));
        licence.setRegistered_datetime(String.valueOf(registeredAt));
        licence.setDevice_id(deviceId);
        licence.setScratch_card_id(cardId);
        new QueryCreator(app(), UserPublicData.getInstance().getInternalDataBase()).insertRecords(licence);
        Util.addPreferences("DeviceId", Util.getDeviceUniqueId(app()), app());
    }

    /** A valid licence of this device, registered a minute ago for 30 days. */
    public static void insertLicence(int productId, String subjectIds) {
        insertLicence(productId, subjectIds, 30, System.currentTimeMillis() - 60000,
                Util.getDeviceUniqueId(app()), "1234567890");
    }

    /** Runs the main looper until the condition holds (replies of the stand-in come on threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 15 s");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
