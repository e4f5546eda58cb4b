/*
 * Looks up custom permission-check services by app id and by scenario id, after Fixture.load()
 * runs once for the class. Results pass through two caches. A per-thread one returns the same app
 * object within a thread. CacheMrg holds the entry as JSON under type TYPE, keyed by app id or by
 * scenario id as text. A new thread reads that JSON. A key with no row is cached as
 * "PERM_DATA_LOADED", and later lookups of that key return null even after a row is inserted.
 */
package kd.bos.permission.cache.model;

import static kd.bos.permission.cache.Fixture.obj;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.permission.cache.CacheMrg;
import kd.bos.permission.cache.Fixture;

/** The custom permission-check service of an app and of a scenario. */
class CustomPermServInfoTest {

    /**
     * Cache type under which every entry these tests inspect in CacheMrg is stored.
     */
    private static final String TYPE = CacheMrg.getCustomPermServ();

    @BeforeAll
    static void load() {
        Fixture.load();
    }

    /** Runs the call in a new thread, so the thread cache of this one does not serve it. */
    private static <T> T inNewThread(Callable<T> call) throws Exception {
        // task.get() blocks until the call ends and rethrows its failure wrapped in an
        // ExecutionException, which the throws clause lets through.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        return task.get();
    }

    @Test
    void appServiceFromItsStoredDefinition() throws Exception {
        // isskip true and isand "1" are both expected to read back as true.
        Fixture.save("perm_custompermserv", obj("CPS1").set("app", obj("APP_C1").set("number", "app_c1"))
                .set("servfactory", "fac").set("servname", "svc").set("isskip", true).set("isand", "1")
                .set("servapp", "srv_app"));
        // The service app's cloud number "SCM" is expected back in lower case as "scm".
        Fixture.save("bos_devportal_bizapp", obj("A9").set("number", "srv_app").set("bizcloud", obj("C1").set("number", "SCM")));
        CustomPermServInfo info = CustomPermServInfo.getCustPermServInfo("APP_C1", null);
        assertEquals("APP_C1/app_c1/fac/svc/srv_app/scm", String.join("/", info.getAppId(), info.getAppNum(),
                info.getServiceFactory(), info.getServiceName(), info.getServAppNum(), info.getCloudNumLowerCase()));
        assertTrue(info.isSkipPlatformImp() && info.isAnd());
        // A second call in the same thread must return the very same object, served by the thread
        // cache.
        assertSame(info, CustomPermServInfo.getCustPermServInfo("APP_C1", null));

        // another thread reads the JSON that CacheMrg holds
        CacheMrg.putCache(TYPE, "APP_C1", CacheMrg.getCache(TYPE, "APP_C1").replace("\"svc\"", "\"cached\""));
        // The new thread sees "cached", so it built its object from the edited JSON in CacheMrg
        // and not from the stored definition. The lower-cased cloud number survives that round
        // trip.
        CustomPermServInfo cached = inNewThread(() -> CustomPermServInfo.getCustPermServInfo("APP_C1", null));
        assertEquals("cached", cached.getServiceName());
        assertEquals("scm", cached.getCloudNumLowerCase());
        // An empty app id gives null.
        assertNull(CustomPermServInfo.getCustPermServInfo("", null));
    }

    @Test
    void appWithoutDefinitionTakesTheDefaultRowOrCachesTheMarker() throws Exception {
        // With no definition, the lookup returns null and leaves the marker in CacheMrg.
        assertNull(CustomPermServInfo.getCustPermServInfo("APP_NONE", null));
        assertEquals("PERM_DATA_LOADED", CacheMrg.getCache(TYPE, "APP_NONE"));
        // A default row is inserted with a blank app id and scenario 0.
        DB.execute(DBRoute.basedata, "insert into t_perm_custpermserv (fid, fappid, fscenarioid, fservfactory, fservname,"
                + " fisskip, fisand, fservappnum) values (10, ' ', 0, 'fb_fac', 'fb_svc', '0', '1', 'fb_app')");
        // APP_NONE stays null even in a fresh thread, because its cached marker is read before the
        // database is.
        assertNull(inNewThread(() -> CustomPermServInfo.getCustPermServInfo("APP_NONE", null)));

        // APP_FB has no row of its own and takes the default row. Its app id joins as "", so it is
        // empty and not null. fisand '1' reads as true and fisskip '0' as false.
        CustomPermServInfo fallback = CustomPermServInfo.getCustPermServInfo("APP_FB", null);
        assertEquals("fb_fac/fb_svc/fb_app/", String.join("/", fallback.getServiceFactory(), fallback.getServiceName(),
                fallback.getServAppNum(), fallback.getAppId()));
        assertTrue(fallback.isAnd());
        assertFalse(fallback.isSkipPlatformImp());
        // The default row is cached as JSON under the app id that asked for it.
        assertTrue(CacheMrg.getCache(TYPE, "APP_FB").contains("\"fb_svc\""));
    }

    @Test
    void eachScenarioReadsItsOwnRowCachedAsJson() {
        // A null id, 0 and an unknown 7 all give null, and only the unknown id is shown to leave a
        // marker under its text key.
        assertNull(CustomPermServInfo.getCustPermServInfo((Long) null));
        assertNull(CustomPermServInfo.getCustPermServInfo(0L));
        assertNull(CustomPermServInfo.getCustPermServInfo(7L));
        assertEquals("PERM_DATA_LOADED", CacheMrg.getCache(TYPE, "7"));
        DB.execute(DBRoute.basedata, "insert into t_perm_custpermserv (fid, fappid, fscenarioid, fservfactory, fservname,"
                + " fmethodname, fservappnum) values (20, 'APP_S', 1, 'sc_fac', 'sc_svc', 'check', 'sc_app'),"
                + " (21, 'APP_S', 5, 'fac5', 'svc5', 'check5', 'app5')");
        // 7 stays null after the rows exist because of its marker. 8, looked up for the first
        // time, finds no row and gets a marker of its own.
        assertNull(CustomPermServInfo.getCustPermServInfo(7L));
        assertNull(CustomPermServInfo.getCustPermServInfo(8L));
        assertEquals("PERM_DATA_LOADED", CacheMrg.getCache(TYPE, "8"));
        // Scenario 5 must read its own row, not the other APP_S row.
        CustomPermServInfo five = CustomPermServInfo.getCustPermServInfo(5L);
        assertEquals("app5/fac5/svc5/check5/5", String.join("/", five.getServAppNum(), five.getServiceFactory(),
                five.getServiceName(), five.getMethodName(), String.valueOf(five.getScenarioid())));

        CustomPermServInfo scenario = CustomPermServInfo.getCustPermServInfo(1L);
        assertEquals("sc_app/sc_fac/sc_svc/check", String.join("/", scenario.getServAppNum(),
                scenario.getServiceFactory(), scenario.getServiceName(), scenario.getMethodName()));
        assertEquals(1L, scenario.getScenarioid());
        CustomPermServInfo again = CustomPermServInfo.getCustPermServInfo(1L);
        // Unlike the app lookup, each scenario lookup returns a new object, rebuilt from the JSON
        // that CacheMrg holds under "1".
        assertNotSame(scenario, again);
        assertEquals("check", again.getMethodName());
        assertTrue(CacheMrg.getCache(TYPE, "1").contains("\"check\""));
    }
}
