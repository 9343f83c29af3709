/*
 * Tests TaskDBcontroller's local store of package task statuses, and
 * TaskController.getPackageStatus. Packages are written from Gson-parsed JSON, read back as a page
 * for a given DayAndWeek, updated from server sync records and deleted. A page starts with the
 * package's TaskRoot header, followed by TaskStatus rows. Each row holds a seven-character status
 * for the seven days that end on the requested day.
 */
package cn.solsabex.solsabex.task.controller;

import static org.junit.Assert.*;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.TestSupport;
import cn.solsabex.solsabex.protocol.response.DayAndWeek;
import cn.solsabex.solsabex.protocol.response.PackageTasksStatus;
import cn.solsabex.solsabex.protocol.response.SyncTaskStatus;
import cn.solsabex.solsabex.protocol.response.TaskRoot;
import cn.solsabex.solsabex.protocol.response.TaskStatus;
import cn.solsabex.solsabex.task.TaskNewNewTableFragmentTest;
import cn.solsabex.solsabex.task.beam.DbShowBean;
import cn.solsabex.solsabex.user.TaskChangeManager;
import cn.solsabex.solsabex.user.User;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** The local store (DataBaseHelper's schema through SQLiteTemplate) and the package-status rule. */
@RunWith(RobolectricTestRunner.class)
public class TaskDBcontrollerTest {
    /**
     * Fresh controller for each test, over the application context.
     */
    private TaskDBcontroller db;

    @Before
    public void setUp() {
        TestSupport.start();
        TestSupport.loginWithChild();
        db = new TaskDBcontroller(SolsabexApplication.getApp());
    }

    /**
     * JSON for one task row with a seven-character status, Monday first, as the Sunday read of
     * "1100000" shows.
     */
    private static String task(int id, int week, String status) {
        return "{\"task_id\":" + id + ",\"name\":\"t" + id + "\",\"task_status\":\"" + status
                + "\",\"task_year\":2026,\"task_week\":" + week + ",\"update_time\":1}";
    }

    /**
     * Week 10 with week 9 before it; dayInWeek runs from 1 for Monday to 7 for Sunday.
     */
    private static DayAndWeek week10(int dayInWeek) {
        DayAndWeek d = new DayAndWeek();
        d.setYear(2026);
        d.setWeek(10);
        d.setPrev_year(2026);
        d.setPrev_week(9);
        d.setDay_in_week(dayInWeek);
        return d;
    }

    private void save(int packageId, String... tasks) {
        PackageTasksStatus[] p = new Gson().fromJson("[{\"package_id\":" + packageId + ",\"name\":\"早睡\",\"tasks\":["
                + String.join(",", tasks) + "]}]", PackageTasksStatus[].class);
        // Saving the one package reports 1.
        assertEquals(Integer.valueOf(1), db.savePackageTasksStatus(p));
    }

    private String status(List<Object> rows, int i) {
        return ((TaskStatus) rows.get(i)).getTask_status();
    }

    @Test
    public void savesMergesTheWeeksSyncsAndDeletes() {
        save(7, task(11, 10, "1100000"), task(11, 9, "0000011"), task(12, 10, "0010000"), task(12, 9, "0000101"));
        // The stored package ids come back as text, here just "7".
        assertEquals("7", db.getPackageTaskIds());

        // Wednesday: Thursday to Sunday of last week, then Monday to Wednesday of this week.
        DbShowBean page = db.getShowToPageByData(week10(3));
        assertFalse(page.isGetNet());
        assertEquals(3, page.getmData().size());
        assertEquals("早睡", ((TaskRoot) page.getmData().get(0)).getGroup_name());
        // Worked case: last week's "0000011" gives Thursday to Sunday "0011" and this week's
        // "1100000" gives Monday to Wednesday "110", so "0011110". Task 12 gives "0101" and "001",
        // so "0101001".
        assertEquals("0011110", status(page.getmData(), 1));
        assertEquals("0101001", status(page.getmData(), 2));
        assertEquals("1100000", status(db.getShowToPageByData(week10(7)).getmData(), 1)); // Sunday: this week alone

        // A status changed elsewhere is written even when the server also names a task unknown here.
        SyncTaskStatus[] sync = new Gson().fromJson("[{\"task_id\":999,\"task_status\":\"1111111\",\"task_year\":2026,\"task_week\":10},"
                + "{\"task_id\":11,\"task_status\":\"1110000\",\"update_time\":5,\"task_year\":2026,\"task_week\":10},"
                + "{\"task_id\":12,\"is_deleted\":1}]", SyncTaskStatus[].class);
        assertTrue(db.syncTask(sync));
        page = db.getShowToPageByData(week10(7));
        // The header and task 11 remain after task 12 is deleted.
        assertEquals(2, page.getmData().size());
        assertEquals("1110000", status(page.getmData(), 1));

        save(7, task(13, 10, "0000000")); // a task only this week: the page asks the server
        // A Wednesday page needs last week's part, which task 13 lacks, so the page is flagged to
        // ask the server.
        assertTrue(db.getShowToPageByData(week10(3)).isGetNet());

        db.deletePackageTaskStatus(7);
        // Deleting package 7 clears both its rows and its id text.
        assertEquals(0, db.getShowToPageByData(week10(3)).getmData().size());
        assertEquals("", db.getPackageTaskIds());
    }

    @Test
    public void packageStatusComparesWholeIds() {
        int pkg = TaskNewNewTableFragmentTest.enable(101);
        // Example: if the server gives package 5, this local package is 51, whose text contains
        // "5". Only a whole-id match counts, so 5 must still be seen as new.
        save(pkg * 10 + 1, task(11, 10, "0000000")); // a stopped package whose id text contains the new one's
        AtomicBoolean added = new AtomicBoolean();
        TaskChangeManager.RecommendTaskChangeMangerImp listener = new TaskChangeManager.RecommendTaskChangeMangerImp() {
            public void isAddTask(boolean is) { added.set(is); }
            public void isRemoveTask(boolean is) { }
            public void isEditTask(boolean is) { }
            public void isAddRecommend(boolean is, int recommend_package_id, int package_id) { }
            public void isRemoveRecommend(boolean is, int recommend_package_id) { }
        };
        // The listener is told whether getPackageStatus found a newly joined package.
        TaskChangeManager.getInstanceTaskManage().regTaskManager(listener);
        AtomicReference<Object> page = new AtomicReference<>();
        new TaskController().getPackageStatus(User.getUser().getFirstBaby().getChild_id(), SolsabexApplication.getApp(), week10(3),
                new DataCallback<Object>(SolsabexApplication.getApp()) {
                    @Override
                    public void success(Object data) {
                        page.set(data);
                    }
                });
        TestSupport.waitUntil(() -> page.get() != null);
        // Unregistered as soon as the reply is in, so it does not hear later notices.
        TaskChangeManager.getInstanceTaskManage().unRegTaskManager(listener);
        // The joined package counts as new, so an added task is announced.
        assertTrue(added.get());
        // The reply list is empty, and the stopped local package's id is gone from the store.
        assertEquals(0, ((List<?>) page.get()).size());
        assertEquals("", db.getPackageTaskIds());
    }
}
