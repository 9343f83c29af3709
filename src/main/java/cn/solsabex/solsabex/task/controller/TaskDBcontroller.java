/*
 * Keeps a per-user, per-child SQLite store of goal packages (package_tasks_status), their weekly
 * task records (task_status) and package settings (package_setting), all reached through one
 * DBManager. Writes are built as SQL strings with text values escaped by quote, and batches go
 * through execSQLTransaction. Reads map cursor rows into response objects. Weekly task status
 * strings are merged with the previous week's so that each task shows a seven-day window ending on
 * the current day. getShowToPageByData flattens packages and their tasks into one list for a page,
 * while getSyncTaskStatus, syncTask and saveDoTaskBack exchange task state with the server side;
 * many methods are synchronized on the instance, so those calls through one controller run one at
 * a time.
 */
package cn.solsabex.solsabex.task.controller;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.db.util.DBManager;
import cn.solsabex.solsabex.db.util.SQLiteTemplate;
import cn.solsabex.solsabex.protocol.response.DayAndWeek;
import cn.solsabex.solsabex.protocol.response.DoTask;
import cn.solsabex.solsabex.protocol.response.PackageTaskExecuteStatus;
import cn.solsabex.solsabex.protocol.response.PackageTasksStatus;
import cn.solsabex.solsabex.protocol.response.RecommendPackageSetting;
import cn.solsabex.solsabex.protocol.response.SyncTaskStatus;
import cn.solsabex.solsabex.protocol.response.TaskRoot;
import cn.solsabex.solsabex.protocol.response.TaskStatus;
import cn.solsabex.solsabex.task.beam.DbShowBean;
import cn.solsabex.solsabex.task.beam.SyncTaskStatusUpParam;
import cn.solsabex.solsabex.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 目标任务对象TaskStatus事业数据对象管理，数据库来源是获取服务器的目标信息，这个对象与数据库交互数据转化为TaskStatus[]作为对象集合
 */
public class TaskDBcontroller {

	/**
	 * Database handle for the current user and first child; every SQLiteTemplate in this class is
	 * obtained from it.
	 */
	private DBManager manager = null;
	private Context _context;

	/**
	 * 构造函数，通过Context构造
	 * @param context
	 */
	public TaskDBcontroller(Context context) {
		_context = context;
		// The database name is "db_vitebee" followed by the member id and then the child id with
		// no separator, e.g. member 12 and child 34 give "db_vitebee1234", so a logged-in user
		// with a first child must exist when the controller is built.
		manager = DBManager.getInstance(_context, "db_vitebee" + User.getUser().getUserInfo().getMember_id() + User.getUser().getFirstBaby().getChild_id());
	}

	/**
	 * 保存目标家长
	 * @param pts
	 * @return
	 */
	public synchronized Integer savePackageTasksStatus(PackageTasksStatus[] pts) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		Integer integer;
		try {
			String[] sqls = new String[pts.length];
			for (int i = 0; i < pts.length; i++) {
				// Numeric fields are wrapped in single quotes as text literals, while string
				// fields go through quote. SQLite REPLACE deletes any row that conflicts on a
				// unique constraint before inserting, so re-saving a package overwrites it rather
				// than failing.
				String sql = "REPLACE INTO package_tasks_status (package_type,package_id,name,icon,is_activity,has_tool,expired_date) values('" + pts[i].getPackage_type() + "','" + pts[i].getPackage_id() + "'," + quote(pts[i].getName()) + "," + quote(pts[i].getIcon()) + ",'"
						+ pts[i].getIs_activity() + "','" + pts[i].getHas_tool() + "'," + quote(pts[i].getExpired_date()) + ");";
				sqls[i] = sql;
				// Each package's tasks are written in their own transaction before the package
				// rows are, so task rows stay even if the package transaction below fails.
				// saveTaskStatus re-enters this object's monitor, which Java allows, and its
				// result is not checked.
				saveTaskStatus(pts[i].getTasks(), pts[i].getPackage_id());
			}
			// Returns 1 on success and -1 on any exception, including a null array, because
			// pts.length is read inside the try.
			st.execSQLTransaction(sqls);
			integer = 1;
		} catch (Exception e) {
			integer = -1;
		}
		return integer;
	}

	private void reMoveRedundant(PackageTasksStatus[] pts) {
	}

	private static String quote(Object value) {
		// Doubles embedded single quotes and wraps the text in quotes, e.g. O'Brien becomes
		// 'O''Brien'. String.valueOf turns null into the text "null", so a null field is stored as
		// that string, not as SQL NULL.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * 在线程池中保存目标家长，并通过回调返回页面数据
	 * @param pts
	 * @param dayAndWeek
	 * @param dbcallback
	 */
	public void saveAndGetData(final PackageTasksStatus[] pts, final DayAndWeek dayAndWeek, final DataCallback<DbShowBean> dbcallback) {
		// Both the save and the read run on the application's thread pool, so the callback is
		// invoked on that pool thread. The save's result is ignored, and the page data is read
		// back even when the save returned -1.
		SolsabexApplication.getApp().threadPool.execute(new Runnable() {

			@Override
			public void run() {
				savePackageTasksStatus(pts);
				dbcallback.success(getShowToPageByData(dayAndWeek));
			}
		});
	}

	/**
	 * 获取目标家长
	 * @return
	 */
	private synchronized List<PackageTasksStatus> getJustPackageTask() {
		// Reads package rows only; unlike getAllPackageTasksStatus it leaves each package's tasks
		// unset.
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		List<PackageTasksStatus> list = st.queryForList(new SQLiteTemplate.RowMapper<PackageTasksStatus>() {
			@Override
			public PackageTasksStatus mapRow(Cursor cursor, int index) {
				PackageTasksStatus pts = new PackageTasksStatus();
				pts.setPackage_type(cursor.getInt(cursor.getColumnIndex("package_type")));
				pts.setPackage_id(cursor.getInt(cursor.getColumnIndex("package_id")));
				pts.setName(cursor.getString(cursor.getColumnIndex("name")));
				pts.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
				pts.setIs_activity(cursor.getInt(cursor.getColumnIndex("is_activity")));
				pts.setHas_tool(cursor.getInt(cursor.getColumnIndex("has_tool")));
				pts.setExpired_date(cursor.getString(cursor.getColumnIndex("expired_date")));
				return pts;

			}
		}, "select * from package_tasks_status;", null);
		return list;
	}

	/**
	 * 获取模拟的目标树结构
	 * @param daw
	 * @param dbsb
	 * @return
	 */
	public synchronized List<PackageTasksStatus> getAllPackageTasksStatus(final DayAndWeek daw, final DbShowBean dbsb) {
		// Packages are ordered by package_id. The same DbShowBean is passed to each package's
		// merge, so a week-count mismatch in any one package sets its isGetNet flag.
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		List<PackageTasksStatus> list = st.queryForList(new SQLiteTemplate.RowMapper<PackageTasksStatus>() {
			@Override
			public PackageTasksStatus mapRow(Cursor cursor, int index) {
				PackageTasksStatus pts = new PackageTasksStatus();
				pts.setPackage_type(cursor.getInt(cursor.getColumnIndex("package_type")));
				pts.setPackage_id(cursor.getInt(cursor.getColumnIndex("package_id")));
				pts.setName(cursor.getString(cursor.getColumnIndex("name")));
				pts.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
				pts.setIs_activity(cursor.getInt(cursor.getColumnIndex("is_activity")));
				pts.setHas_tool(cursor.getInt(cursor.getColumnIndex("has_tool")));
				pts.setExpired_date(cursor.getString(cursor.getColumnIndex("expired_date")));
				return pts;

			}
		}, "select * from package_tasks_status order by package_id asc;", new String[]{});

		// 为每个目标家长填充任务状态
		if (list != null) {
			for (PackageTasksStatus pts : list) {
				pts.setTasks(getShowTaskStatus(pts.getPackage_id(), daw, dbsb));
			}
		}
		return list;
	}

	/**
	 * 获取指定package_id的任务状态
	 * @param packageid
	 * @param daw
	 * @return
	 */
	public synchronized TaskStatus[] getAllPackageTasksStatusByPackageId(int packageid, DayAndWeek daw) {
		// A throwaway DbShowBean receives any isGetNet flag, so this caller never sees it.
		DbShowBean dbsb = new DbShowBean();
		return getShowTaskStatus(packageid, daw, dbsb);
	}

	/**
	 * 获取package_id
	 * @return
	 */
	public String getPackageTaskIds() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		List<PackageTasksStatus> list = st.queryForList(new SQLiteTemplate.RowMapper<PackageTasksStatus>() {
			@Override
			public PackageTasksStatus mapRow(Cursor cursor, int index) {
				PackageTasksStatus pts = new PackageTasksStatus();
				pts.setPackage_type(cursor.getInt(cursor.getColumnIndex("package_type")));
				pts.setPackage_id(cursor.getInt(cursor.getColumnIndex("package_id")));
				pts.setName(cursor.getString(cursor.getColumnIndex("name")));
				pts.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
				pts.setIs_activity(cursor.getInt(cursor.getColumnIndex("is_activity")));
				pts.setHas_tool(cursor.getInt(cursor.getColumnIndex("has_tool")));
				pts.setExpired_date(cursor.getString(cursor.getColumnIndex("expired_date")));
				return pts;

			}
		}, "select * from package_tasks_status;", new String[]{});

		// Builds a comma-separated id list: ids 3 and 5 give "3,5," and the last comma is then
		// cut, giving "3,5". With no rows the result stays "". If the query returns null, the loop
		// throws, the exception is caught and "" is returned.
		String temp = "";
		try {
			for (PackageTasksStatus p : list) {
				temp += p.getPackage_id() + ",";
			}
			
			if(temp.length()>0){
				temp=temp.substring(0, temp.lastIndexOf(","));
			}
		} catch (Exception e) {
		}
		
		return temp;
	}

	/**
	 * 数据库操作的转换
	 * @param daw
	 * @return
	 */
	public DbShowBean getShowToPageByData(final DayAndWeek daw) {
		DbShowBean dsb = new DbShowBean();
		// The result is one flat list. For example, package A with two tasks and package B with
		// one become [root A, task, task, root B, task], a TaskRoot header followed by that
		// package's TaskStatus items.
		List<PackageTasksStatus> packageTasksStatus = getAllPackageTasksStatus(daw, dsb);
		if (packageTasksStatus != null && packageTasksStatus.size() > 0) {

			List<Object> list = new ArrayList<Object>();

			for (PackageTasksStatus pts : packageTasksStatus) {
				TaskRoot taskRoot = new TaskRoot();
				taskRoot.setGroup_name(pts.getName());
				taskRoot.setGroup_icon(pts.getIcon());
				// The package id is written both as package_id and as group_package_id on the
				// header.
				taskRoot.setPackage_id(pts.getPackage_id());
				taskRoot.setGroup_is_activity(pts.getIs_activity());
				taskRoot.setGroup_package_id(pts.getPackage_id());
				taskRoot.setGroup_package_type(pts.getPackage_type());
				taskRoot.setHas_tool(pts.getHas_tool());
				list.add(taskRoot);
				// getTasks is never null here, because getMergeStatus returns an array, possibly
				// empty, on every path.
				list.addAll(Arrays.asList(pts.getTasks()));
			}
			dsb.setmData(list);

		} else {
			// With no packages the page gets an empty list rather than null.
			dsb.setmData(new ArrayList<Object>());
		}
		return dsb;
	}

	private void delTaskStstus(int taskId) {
	}

	/**
	 * 加入目标家长
	 * @param package_id
	 * @param recommend_package_id
	 * @param package_name
	 * @return
	 */
	public synchronized int joinPackageTask(int package_id, int recommend_package_id, String package_name) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		
		// Writes only package_id and name, so the other columns take the table's defaults. When a
		// row with the same key already exists, REPLACE drops that row's other column values. The
		// method returns 0 whatever happens.
		String sql = "REPLACE INTO package_tasks_status (package_id,name) values('" 
				+ package_id + "'," + quote(package_name) + ");";
		st.execSQL(sql);
		
		return 0;
	}

	/**
	 * 删除目标家长
	 * @param package_id
	 * @return
	 */
	public synchronized int deletePackageTaskStatus(int package_id) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// The package row and all its task rows across every week are deleted in one transaction,
		// so either both go or neither does.
		String[] sqls = new String[2];
		String sql = "delete from package_tasks_status where package_id='" + package_id + "'";
		sqls[0] = sql;
		String sql2 = "delete from task_status where package_id='" + package_id + "'";
		sqls[1] = sql2;
		st.execSQLTransaction(sqls);
		return 1;
	}

	/**
	 * 保存目标信息
	 * @param tss
	 * @param package_id
	 * @return
	 */
	public synchronized int saveTaskStatus(TaskStatus[] tss, int package_id) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		int result = -1;
		try {
			String[] sqls = new String[tss.length];
			for (int i = 0; i < tss.length; i++) {
				// The key joins task id, year and week as text, e.g. task 12, year 5, week 3 give
				// "1253". Saving the same task for the same week again therefore replaces its row
				// if the key is unique.
				String task_unique_id = tss[i].getTask_id() + "" + tss[i].getTask_year() + tss[i].getTask_week();
				String sql = "REPLACE INTO task_status (task_unique_id,package_id,task_id,recommend_task_id,name,task_status,has_tool,task_year,task_week,update_time) values('" + task_unique_id + "','" + package_id + "','" + tss[i].getTask_id() + "','" + tss[i].getRecommend_task_id() + "',"
						+ quote(tss[i].getName()) + "," + quote(tss[i].getTask_status()) + ",'" + tss[i].getHas_tool() + "','" + tss[i].getTask_year() + "','" + tss[i].getTask_week() + "','" + tss[i].getUpdate_time() + "');";
				// Every statement is logged at error level under the tag "TAG".
				Log.e("TAG", "joy-isToUpdateTaskStatus sql=" + sql);
				sqls[i] = sql;
			}
			// Returns 1 on success, or -1 if anything throws, including a null array.
			st.execSQLTransaction(sqls);
			result = 1;
		} catch (Exception e) {
		}

		return result;
	}

	public synchronized TaskStatus[] getShowTaskStatus(final int package_id, final DayAndWeek daw, final DbShowBean dbsb) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Both weekly queries order by task_id, so index i in this week's list and index i in the
		// previous week's list refer to the same task when both weeks hold the same tasks.
		String sql = "select * from task_status where package_id = '" + package_id + "' and task_year = '" + daw.getYear() + "' and  task_week = '" + daw.getWeek() + "' order by task_id asc;";

		// 本周的每个目标的记录
		List<TaskStatus> currWeekTaskStatus = st.queryForList(new SQLiteTemplate.RowMapper<TaskStatus>() {

			@Override
			public TaskStatus mapRow(Cursor cursor, int index) {
				return getTaskStatusByCursor(cursor, index);
			}

		}, sql, null);

		// The previous week's year and week come from DayAndWeek, so the year boundary is handled
		// there.
		String sql2 = "select * from task_status where package_id = '" + package_id + "' and task_year = '" + daw.getPrev_year() + "' and  task_week = '" + daw.getPrev_week() + "' order by task_id asc;";

		// 上周的每个目标的记录
		List<TaskStatus> prevWeekTaskStatus = st.queryForList(new SQLiteTemplate.RowMapper<TaskStatus>() {

			@Override
			public TaskStatus mapRow(Cursor cursor, int index) {
				return getTaskStatusByCursor(cursor, index);
			}

		}, sql2, null);

		// The merge result is an array sized to the current week's rows, and dbsb may be flagged
		// along the way.
		return getMergeStatus(currWeekTaskStatus, prevWeekTaskStatus, daw.getDay_in_week(), dbsb);
	}

	/**
	 * 现周状态和前周的状体进行合并
	 * @param currWeekTaskStatus
	 * @param prevWeekTaskStatus
	 * @param dayinweek
	 * @return
	 */
	private TaskStatus[] getMergeStatus(List<TaskStatus> currWeekTaskStatus, List<TaskStatus> prevWeekTaskStatus, int dayinweek, DbShowBean dbsb) {

		// Sized by the current week's count. Every branch that fills it indexes the current-week
		// list only.
		TaskStatus[] returnTaskStatus = new TaskStatus[currWeekTaskStatus == null ? 0 : currWeekTaskStatus.size()];
		if (currWeekTaskStatus != null && prevWeekTaskStatus != null) {
			// On day 7 the current week already covers the full seven-day window, so its status
			// strings are used unchanged.
			if (dayinweek == 7) {
				for (int i = 0; i < returnTaskStatus.length; i++) {
					returnTaskStatus[i] = currWeekTaskStatus.get(i);
				}
			} else {
				// When the two weeks hold different numbers of tasks, rows can't be paired by
				// index. The bean is flagged with setIsGetNet(true), and the current week's
				// records are returned unmerged.
				if (currWeekTaskStatus.size() != prevWeekTaskStatus.size()) {
					dbsb.setIsGetNet(true);
					List<TaskStatus> tasks = null;
					if (currWeekTaskStatus != null)
						tasks = currWeekTaskStatus;
					else if (currWeekTaskStatus != null)
						tasks = prevWeekTaskStatus;
					else {
						returnTaskStatus = new TaskStatus[0];
						return returnTaskStatus;
					}

					for (int i = 0; i < tasks.size(); i++) {
						returnTaskStatus[i] = currWeekTaskStatus.get(i);
					}
				} else {
					// Rolling-window merge. Example: day 3, current "1100000", previous "1010101".
					// currTemp is "110" and prevTemp is "0101", so the status becomes "0101110":
					// the last four days of last week, then the first three of this week.
					for (int i = 0; i < returnTaskStatus.length; i++) {
						String currStatuStr = currWeekTaskStatus.get(i).getTask_status();
						// Used as last week's status when that week's entry at i is null, giving
						// zeros for the carried-over days.
						String preStatuStr = "0000000";
						if (prevWeekTaskStatus != null && prevWeekTaskStatus.get(i) != null)
							preStatuStr = prevWeekTaskStatus.get(i).getTask_status();

						// Each status string must have at least dayinweek characters; a shorter
						// one makes substring throw.
						String currTemp = currStatuStr.substring(0, dayinweek);
						String prevTemp = preStatuStr.substring(dayinweek, preStatuStr.length());

						// Changes the current-week object in place, so the merged string replaces
						// the stored week's string in that returned object.
						currWeekTaskStatus.get(i).setTask_status(prevTemp + currTemp);
						returnTaskStatus[i] = currWeekTaskStatus.get(i);
					}
				}
			}
		} else {
			// If either query result is null, an empty array is returned and dbsb is left
			// untouched.
			returnTaskStatus = new TaskStatus[0];
		}

		return returnTaskStatus;
	}

	private TaskStatus getTaskStatusByCursor(Cursor cursor, int index) {
		// Maps one task_status row. Integer columns are read with getInt and the status with
		// getString.
		TaskStatus ts = new TaskStatus();
		ts.setPackage_id(cursor.getInt(cursor.getColumnIndex("package_id")));
		ts.setTask_id(cursor.getInt(cursor.getColumnIndex("task_id")));
		ts.setRecommend_task_id(cursor.getInt(cursor.getColumnIndex("recommend_task_id")));
		ts.setName(cursor.getString(cursor.getColumnIndex("name")));
		ts.setTask_status(cursor.getString(cursor.getColumnIndex("task_status")));
		ts.setHas_tool(cursor.getInt(cursor.getColumnIndex("has_tool")));
		ts.setTask_year(cursor.getInt(cursor.getColumnIndex("task_year")));
		ts.setTask_week(cursor.getInt(cursor.getColumnIndex("task_week")));
		ts.setUpdate_time(cursor.getInt(cursor.getColumnIndex("update_time")));
		return ts;
	}

	/**
	 * 删除指定task_id的任务状态
	 * @param taskid
	 */
	public void delTaskStatus(int taskid) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Matches task_id only, so the task's rows for every week are deleted.
		String sql = "DELETE from task_status where task_id='" + taskid + "'";
		st.execSQL(sql);
	}

	/**
	 * 修改数据库方法 为同步修改
	 * @param taskid
	 * @param name
	 */

	public void editTaskStatus(int taskid, String name) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Renames the task in every week's row, since only task_id is matched.
		String sql = "UPDATE task_status set  name=" + quote(name) + " where task_id='" + taskid + "'";
		st.execSQL(sql);
	}

	public synchronized List<SyncTaskStatusUpParam> getSyncTaskStatus(final DayAndWeek daw) {

		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);

		// Unlike getShowTaskStatus, this reads every package's tasks for the week.
		String sql = "select * from task_status where task_year = '" + daw.getYear() + "' and  task_week = '" + daw.getWeek() + "' order by task_id asc;";

		List<TaskStatus> currWeekTaskStatus = st.queryForList(new SQLiteTemplate.RowMapper<TaskStatus>() {

			@Override
			public TaskStatus mapRow(Cursor cursor, int index) {
				return getTaskStatusByCursor(cursor, index);
			}

		}, sql, null);

		String sql2 = "select * from task_status where task_year = '" + daw.getPrev_year() + "' and  task_week = '" + daw.getPrev_week() + "' order by task_id asc;";

		// 上周的每个目标的记录
		List<TaskStatus> prevWeekTaskStatus = st.queryForList(new SQLiteTemplate.RowMapper<TaskStatus>() {

			@Override
			public TaskStatus mapRow(Cursor cursor, int index) {
				return getTaskStatusByCursor(cursor, index);
			}

		}, sql2, null);

		// 准备参数，最终结果
		List<SyncTaskStatusUpParam> upParamsList = new ArrayList<SyncTaskStatusUpParam>();

		// The result lists all current-week entries first, then all previous-week entries. Each
		// carries only year, week, task id and update_time.
		for (TaskStatus ts : currWeekTaskStatus) {
			SyncTaskStatusUpParam stsup = new SyncTaskStatusUpParam();
			stsup.setTask_year(ts.getTask_year());
			stsup.setTask_week(ts.getTask_week());
			stsup.setTask_id(ts.getTask_id());
			stsup.setUpdate_time(ts.getUpdate_time());
			upParamsList.add(stsup);
		}
		for (TaskStatus ts : prevWeekTaskStatus) {
			SyncTaskStatusUpParam stsup = new SyncTaskStatusUpParam();
			stsup.setTask_year(ts.getTask_year());
			stsup.setTask_week(ts.getTask_week());
			stsup.setTask_id(ts.getTask_id());
			stsup.setUpdate_time(ts.getUpdate_time());
			upParamsList.add(stsup);
		}
		return upParamsList;
	}

	/**
	 * 同步打卡，同步任务状态
	 * @param syncTaskStatuses
	 * @return
	 */
	public synchronized boolean syncTask(SyncTaskStatus[] syncTaskStatuses) {
		boolean synced = false;
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		List<String> sqls = new ArrayList<String>();
		for (int i = 0; i < syncTaskStatuses.length; i++) {
			// Server entries whose task_id has no local row are skipped. This costs one count
			// query per entry before the batch runs.
			boolean isexsit = getTaskStatusCount(syncTaskStatuses[i].getTask_id());
			if (!isexsit) {
				continue;
			}
			String sql;
			// is_deleted 1 removes the task's rows in all weeks; any other value updates status
			// and update_time only in the row for the given year and week.
			if (1 == syncTaskStatuses[i].getIs_deleted()) {
				sql = "delete  from task_status where task_id='" + syncTaskStatuses[i].getTask_id() + "'";
			} else {
				sql = "update task_status set task_status=" + quote(syncTaskStatuses[i].getTask_status()) + " ,update_time ='" + syncTaskStatuses[i].getUpdate_time() + "' where task_id='" + syncTaskStatuses[i].getTask_id() + "' and task_year='"
						+ syncTaskStatuses[i].getTask_year() + "' and task_week='" + syncTaskStatuses[i].getTask_week() + "'";
			}
			sqls.add(sql);
		}
		// All collected statements run in one transaction, so an empty input runs an empty batch.
		// The method returns true once that call returns.
		st.execSQLTransaction(sqls.toArray(new String[0]));
		synced = true;
		return synced;
	}

	public void getMaterialTaskStatus(PackageTaskExecuteStatus ptes, DayAndWeek mDayAndWeek) {
		// Delegates to the overload that fills ptes from rows matched by recommend_task_id.
		getShowTaskStatus(mDayAndWeek, ptes);
	}

	/**
	 * 根据recommend_task_id来区分任务，本地数据库来获取 数据
	 * @param daw
	 * @param ptes
	 */
	public synchronized void getShowTaskStatus(final DayAndWeek daw, final PackageTaskExecuteStatus ptes) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Tasks are chosen by recommend_task_id instead of package_id, so several packages' tasks
		// can match.
		String sql = "select * from task_status where recommend_task_id='" + ptes.getRecommend_task_id() + "' and task_year = '" + daw.getYear() + "' and  task_week = '" + daw.getWeek() + "' order by task_id asc;";

		// 本周的每个目标的记录
		List<TaskStatus> currWeekTaskStatus = st.queryForList(new SQLiteTemplate.RowMapper<TaskStatus>() {

			@Override
			public TaskStatus mapRow(Cursor cursor, int index) {
				return getTaskStatusByCursor(cursor, index);
			}

		}, sql, null);

		String sql2 = "select * from task_status where recommend_task_id='" + ptes.getRecommend_task_id() + "'  and task_year = '" + daw.getPrev_year() + "' and  task_week = '" + daw.getPrev_week() + "' order by task_id asc;";

		// 上周的每个目标的记录
		List<TaskStatus> prevWeekTaskStatus = st.queryForList(new SQLiteTemplate.RowMapper<TaskStatus>() {

			@Override
			public TaskStatus mapRow(Cursor cursor, int index) {
				return getTaskStatusByCursor(cursor, index);
			}

		}, sql2, null);
		// The merged status is written into ptes instead of being returned.
		getMergeStatus(currWeekTaskStatus, prevWeekTaskStatus, daw.getDay_in_week(), ptes);
	}

	/**
	 * 将得到的结果放入ptes中
	 * @param currWeekTaskStatus
	 * @param prevWeekTaskStatus
	 * @param dayinweek
	 * @param ptes
	 */
	private void getMergeStatus(List<TaskStatus> currWeekTaskStatus, List<TaskStatus> prevWeekTaskStatus, int dayinweek, PackageTaskExecuteStatus ptes) {

		TaskStatus[] returnTaskStatus = new TaskStatus[currWeekTaskStatus == null ? 0 : currWeekTaskStatus.size()];
		if (currWeekTaskStatus != null && prevWeekTaskStatus != null) {
			// 周日且本周有记录时直接取本周状态，否则继续按周合并
			if (dayinweek == 7) {
				for (int i = 0; i < returnTaskStatus.length; i++) {
					ptes.set_status(currWeekTaskStatus.get(i).getTask_status().toCharArray());
					return;
				}
			}
			if (currWeekTaskStatus.size() != prevWeekTaskStatus.size()) {
				// Different counts in the two weeks give an empty status array.
				ptes.set_status(new char[] {});
			} else {
				// Same merge as the array version, e.g. day 3 with "1100000" and "1010101" gives
				// "0101110". Each pass overwrites ptes, so the last matched task's result remains.
				// With zero rows in both weeks, ptes is never set.
				for (int i = 0; i < returnTaskStatus.length; i++) {
					String currStatuStr = currWeekTaskStatus.get(i).getTask_status();
					String preStatuStr = "0000000";
					if (prevWeekTaskStatus != null && prevWeekTaskStatus.get(i) != null)
						preStatuStr = prevWeekTaskStatus.get(i).getTask_status();

					String currTemp = currStatuStr.substring(0, dayinweek);
					String prevTemp = preStatuStr.substring(dayinweek, preStatuStr.length());
					ptes.set_status((prevTemp + currTemp).toCharArray());
				}
			}
		} else {
			// A null query result on either side also gives an empty status.
			ptes.set_status(new char[] {});
		}
	}

	/**
	 * 判断指定id的任务状态是否存在在表中
	 * @param taskId
	 * @return
	 */
	public boolean getTaskStatusCount(int taskId) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		String sql = "select * from task_status where task_id='" + taskId + "'";
		// Counts the task's rows across all weeks, so any week's row makes the task count as
		// present.
		int count = st.getCount(sql, new String[] {});
		boolean exists = false;
		if (count > 0) {
			exists = true;
		}
		return exists;
	}

	/**
	 * 保存打卡后返回的任务状态
	 * @param data
	 */
	public synchronized void saveDoTaskBack(DoTask data) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Updates only the row for the given task, year and week; if no such row exists, nothing
		// changes.
		String sql = "update task_status set task_status=" + quote(data.getTask_status()) + " ,update_time ='" + data.getUpdate_time() + "' where task_id='" + data.getTask_id() + "' and task_year='" + data.getTask_year() + "' and task_week='" + data.getTask_week() + "'";
		st.execSQL(sql);
	}

	/**
	 * 保存对应的package_id的设置
	 * @param pts
	 * @return
	 */
	public synchronized Integer saveRecommendPackageSettings(RecommendPackageSetting[] pts) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		Integer integer;
		try {
			String[] sqls = new String[pts.length];
			for (int i = 0; i < pts.length; i++) {
				// Same pattern as savePackageTasksStatus: one REPLACE per setting in one
				// transaction, returning 1 on success and -1 on any exception.
				String sql = "REPLACE INTO package_setting (recommend_package_id,enable_upload_history,enable_upload_history_recommend,name,upload_history_recommend_text,enable_share_recommend,share_text,share_url,recommend_tags,upload_interface_tip,is_allow_quit) values('"
						+ pts[i].getRecommend_package_id() + "','" + pts[i].getEnable_upload_history() + "','" + pts[i].getEnable_upload_history_recommend() + "'," + quote(pts[i].getName()) + "," + quote(pts[i].getUpload_history_recommend_text()) + ",'" + pts[i].getEnable_share_recommend()
						+ "'," + quote(pts[i].getShare_text()) + "," + quote(pts[i].getShare_url()) + "," + quote(pts[i].getRecommend_tags()) + "," + quote(pts[i].getUpload_interface_tip()) + ",'" + pts[i].getIs_allow_quit() + "');";
				sqls[i] = sql;
			}
			st.execSQLTransaction(sqls);
			integer = 1;
		} catch (Exception e) {
			integer = -1;
		}
		return integer;
	}

	/**
	 * 保存PackageSettings对象进数据库
	 * @param pts
	 */
	public synchronized void saveRecommendPackageSettings(RecommendPackageSetting pts) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		try {
			// Single-setting save; any exception is swallowed and the caller gets no result.
			String sql = "REPLACE INTO package_setting (recommend_package_id,enable_upload_history,enable_upload_history_recommend,name,upload_history_recommend_text,enable_share_recommend,share_text,share_url,recommend_tags,upload_interface_tip,is_allow_quit) values('"
					+ pts.getRecommend_package_id() + "','" + pts.getEnable_upload_history() + "','" + pts.getEnable_upload_history_recommend() + "'," + quote(pts.getName()) + "," + quote(pts.getUpload_history_recommend_text()) + ",'" + pts.getEnable_share_recommend() + "',"
					+ quote(pts.getShare_text()) + "," + quote(pts.getShare_url()) + "," + quote(pts.getRecommend_tags()) + "," + quote(pts.getUpload_interface_tip()) + ",'" + pts.getIs_allow_quit() + "');";
			st.execSQL(sql);
		} catch (Exception e) {
		}
	}

	/**
	 * 通过recommend_package_id，获取目标设置
	 * @param recommend_package_id
	 * @return
	 */
	public RecommendPackageSetting getRecommendPackageSetting(int recommend_package_id) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Any exception from the query leaves rps null, so null means either no match or a failed
		// read.
		String sql = "select * from package_setting where recommend_package_id = '" + recommend_package_id + "';";
		RecommendPackageSetting rps = null;
		try {
			rps = st.queryForObject(new SQLiteTemplate.RowMapper<RecommendPackageSetting>() {
				@Override
				public RecommendPackageSetting mapRow(Cursor cursor, int index) {
					return getRecommendPackageSettingByCursor(cursor);
				}
			}, sql, null);
		} catch (Exception e) {
		}
		return rps;
	}

	/**
	 * 通过recommend_package_id或name，获取目标设置
	 * @param recommend_package_id
	 * @param name
	 * @return
	 */
	public RecommendPackageSetting getRecommendPackageSetting(int recommend_package_id, String name) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Matches on the id or on the name, which is bound as a parameter. A null name is bound as
		// the text "null".
		String sql = "select * from package_setting where recommend_package_id = '" + recommend_package_id + "' or name=?;";
		RecommendPackageSetting rps = null;
		try {
			rps = st.queryForObject(new SQLiteTemplate.RowMapper<RecommendPackageSetting>() {
				@Override
				public RecommendPackageSetting mapRow(Cursor cursor, int index) {
					return getRecommendPackageSettingByCursor(cursor);
				}
			}, sql, new String[] { String.valueOf(name) });
		} catch (Exception e) {
		}
		return rps;
	}

	/**
	 * 按照package_id 获取该目标的数据
	 * @param package_id
	 * @return
	 */
	public RecommendPackageSetting getRecommendPackageSettingByPackageId(int package_id) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// The setting is found through the package's name: the subquery takes the name from
		// package_tasks_status, and the outer query matches package_setting on it.
		String sq = "select name from package_tasks_status where package_id = '" + package_id + "'";
		String sql = "select * from package_setting where name = (" + sq + ");";
		RecommendPackageSetting rps = null;
		try {
			rps = st.queryForObject(new SQLiteTemplate.RowMapper<RecommendPackageSetting>() {
				@Override
				public RecommendPackageSetting mapRow(Cursor cursor, int index) {
					return getRecommendPackageSettingByCursor(cursor);
				}
			}, sql, new String[] {});
		} catch (Exception e) {
			// On an exception, null is returned before any package id is attached.
			return rps;
		}
		if (null != rps) {
			// The package id is attached afterwards, because the setting row was found by name
			// rather than by package id.
			rps.set_package_id(package_id);
		}
		return rps;
	}

	private RecommendPackageSetting getRecommendPackageSettingByCursor(Cursor cursor) {
		// Maps every package_setting column. Flags are read with getInt and texts with getString.
		RecommendPackageSetting ts = new RecommendPackageSetting();
		ts.setRecommend_package_id(cursor.getInt(cursor.getColumnIndex("recommend_package_id")));
		ts.setEnable_upload_history(cursor.getInt(cursor.getColumnIndex("enable_upload_history")));
		ts.setEnable_upload_history_recommend(cursor.getInt(cursor.getColumnIndex("enable_upload_history_recommend")));
		ts.setName(cursor.getString(cursor.getColumnIndex("name")));
		ts.setUpload_history_recommend_text(cursor.getString(cursor.getColumnIndex("upload_history_recommend_text")));
		ts.setEnable_share_recommend(cursor.getInt(cursor.getColumnIndex("enable_share_recommend")));
		ts.setShare_text(cursor.getString(cursor.getColumnIndex("share_text")));
		ts.setShare_url(cursor.getString(cursor.getColumnIndex("share_url")));
		ts.setRecommend_tags(cursor.getString(cursor.getColumnIndex("recommend_tags")));
		ts.setUpload_interface_tip(cursor.getString(cursor.getColumnIndex("upload_interface_tip")));
		ts.setIs_allow_quit(cursor.getInt(cursor.getColumnIndex("is_allow_quit")));
		return ts;
	}

	/**
	 * 根据name 获取设置
	 * @param name
	 * @return
	 */
	private RecommendPackageSetting getRecommendPackageSetting(String name) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// The name is bound as a parameter rather than concatenated into the SQL.
		String sql = "select * from package_setting where name = ?;";
		RecommendPackageSetting rps = null;
		try {
			rps = st.queryForObject(new SQLiteTemplate.RowMapper<RecommendPackageSetting>() {
				@Override
				public RecommendPackageSetting mapRow(Cursor cursor, int index) {
					return getRecommendPackageSettingByCursor(cursor);
				}
			}, sql, new String[] { String.valueOf(name) });
		} catch (Exception e) {
		}
		return rps;
	}

	/**
	 * 删除目标设置
	 * @param recommend_package_id
	 */
	public void delRecommendPackageSetting(int recommend_package_id) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Removes the settings row for this recommend_package_id; package and task rows are not
		// touched.
		String sql = "delete from package_setting where recommend_package_id='" + recommend_package_id + "'";
		st.execSQL(sql);
	}
}
