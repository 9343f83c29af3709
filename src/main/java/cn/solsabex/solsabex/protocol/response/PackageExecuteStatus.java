/*
 * Holds the execution state of one package: ids, display strings, counters, flag-like ints and an
 * array of per-task PackageTaskExecuteStatus entries. Each field is private and has a getter and
 * setter that store or return the value unchanged. Nothing is validated or derived. A new instance
 * reads 0 in every int field and null in every String and in the tasks array until the setters
 * run, and the setters may be called in any order.
 */
package cn.solsabex.solsabex.protocol.response;

/**
 * The unused-warning suppression hides compiler and IDE warnings about members that nothing in
 * this class reads except their own accessors.
 */
@SuppressWarnings("unused")
public class PackageExecuteStatus {
    /**
     * has_analysis, is_finish and is_rated are plain ints. No code here limits them to 0 or 1 or
     * turns them into booleans, so callers must apply their own test.
     */
    private int has_analysis;
    private int is_finish;
    /**
     * 当前任务序列
     */
    private int day_index;
    /**
     * This URL string, like share_url and image_url, is stored exactly as given. No format check
     * is made, and an unset one stays null.
     */
    private String analysis_url;
    private int is_rated;
    private int recommend_package_id;
    private int package_id;
    private String name;
    /**
     * 背景图
     */
    private String image_url;
    /**
     * 服用包总天数
     */
    private int days;
    /**
     * 服用包过期时间
     */
    private String expired_date;
    /**
     * V币收入
     */
    private int v_coin;
    /**
     * 参与人数
     */
    private int member_count_active;
    /**
     * 参加成功提示
     */
    private String tip;
    /**
     * 分享链接
     */
    private String share_url;
    /**
     * Null until setTasks runs. The array is kept by reference, so each element is the same
     * PackageTaskExecuteStatus object the caller passed in.
     */
    private PackageTaskExecuteStatus[] tasks;

    /**
     * 默认的ctor
     */
    public PackageExecuteStatus() {
    }

    public int getRecommend_package_id() {
        return recommend_package_id;
    }

    public void setRecommend_package_id(int recommend_package_id) {
        this.recommend_package_id = recommend_package_id;
    }

    public int getPackage_id() {
        return package_id;
    }

    public void setPackage_id(int package_id) {
        this.package_id = package_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public String getExpired_date() {
        return expired_date;
    }

    public void setExpired_date(String expired_date) {
        this.expired_date = expired_date;
    }

    public int getV_coin() {
        return v_coin;
    }

    public void setV_coin(int v_coin) {
        this.v_coin = v_coin;
    }

    public int getDay_index() {
        return day_index;
    }

    public void setDay_index(int day_index) {
        this.day_index = day_index;
    }

    public int getMember_count_active() {
        return member_count_active;
    }

    public void setMember_count_active(int member_count_active) {
        this.member_count_active = member_count_active;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public int getHas_analysis() {
        return has_analysis;
    }

    public void setHas_analysis(int has_analysis) {
        this.has_analysis = has_analysis;
    }

    public int getIs_finish() {
        return is_finish;
    }

    public void setIs_finish(int is_finish) {
        this.is_finish = is_finish;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getAnalysis_url() {
        return analysis_url;
    }

    public void setAnalysis_url(String analysis_url) {
        this.analysis_url = analysis_url;
    }

    /**
     * Returns the stored array itself, so writing into its slots changes this object's tasks too.
     * It may be null, so check before iterating.
     */
    public PackageTaskExecuteStatus[] getTasks() {
        return tasks;
    }

    public void setTasks(PackageTaskExecuteStatus[] tasks) {
        this.tasks = tasks;
    }

    public int getIs_rated() {
        return is_rated;
    }

    public void setIs_rated(int is_rated) {
        this.is_rated = is_rated;
    }
}
