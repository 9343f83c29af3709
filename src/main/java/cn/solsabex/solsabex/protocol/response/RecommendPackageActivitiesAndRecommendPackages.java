/*
 * Pairs an array of RecommendPackageActivities entries with a PagedList of RecommendPackages, each
 * behind a getter and setter that pass the reference through. The nested
 * RecommendPackageActivities holds one activity package: ids, text, a colour string, an image URL,
 * an enabled flag, a day count, two prices and two member counts. Nothing is computed or checked.
 * Unset values read 0, 0.0 or null.
 */
package cn.solsabex.solsabex.protocol.response;

@SuppressWarnings("unused")
public class RecommendPackageActivitiesAndRecommendPackages {
    /**
     * This is an array of the inner class declared below, and it is null until
     * setRecommend_package_activities runs.
     */
    private RecommendPackageActivities[] recommend_package_activities;
    /**
     * Any paging state lives inside PagedList, which this class only stores and returns.
     */
    private PagedList<RecommendPackages> recommend_packages;

    public RecommendPackageActivitiesAndRecommendPackages() {
    }

    public RecommendPackageActivities[] getRecommend_package_activities() {
        return recommend_package_activities;
    }

    public void setRecommend_package_activities(RecommendPackageActivities[] recommend_package_activities) {
        this.recommend_package_activities = recommend_package_activities;
    }

    public PagedList<RecommendPackages> getRecommend_packages() {
        return recommend_packages;
    }

    public void setRecommend_packages(PagedList<RecommendPackages> recommend_packages) {
        this.recommend_packages = recommend_packages;
    }

    /**
     * 活动服用包
     */
    public class RecommendPackageActivities {
        /**
         * RecommendPackageActivities is a non-static inner class, so each instance carries a
         * hidden reference to an enclosing RecommendPackageActivitiesAndRecommendPackages. Code
         * outside the class must create one as outer.new RecommendPackageActivities(), even
         * through the no-argument constructor.
         */
        private int recommend_package_id;
        private String name;
        private String summary;
        private String package_color;
        private String activity_image_url;
        private int is_enabled;
        /** 服用天数 */
        private int days;
        /**
         * Both prices are doubles, so a value such as 9.9 is held in binary floating point. No
         * rounding happens here, and price_now is never compared with price_original.
         */
        private double price_original;
        private double price_now;
        /** 活跃用户数 */
        private int member_count_active;
        /**
         * member_count_all sits beside member_count_active with no check that one is at least the
         * other.
         */
        private int member_count_all;

        public RecommendPackageActivities() {
        }

        public int getRecommend_package_id() {
            return recommend_package_id;
        }

        public void setRecommend_package_id(int recommend_package_id) {
            this.recommend_package_id = recommend_package_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getPackage_color() {
            return package_color;
        }

        public void setPackage_color(String package_color) {
            this.package_color = package_color;
        }

        public String getActivity_image_url() {
            return activity_image_url;
        }

        public void setActivity_image_url(String activity_image_url) {
            this.activity_image_url = activity_image_url;
        }

        public int getIs_enabled() {
            return is_enabled;
        }

        public void setIs_enabled(int is_enabled) {
            this.is_enabled = is_enabled;
        }

        public int getDays() {
            return days;
        }

        public void setDays(int days) {
            this.days = days;
        }

        public double getPrice_original() {
            return price_original;
        }

        public void setPrice_original(double price_original) {
            this.price_original = price_original;
        }

        public double getPrice_now() {
            return price_now;
        }

        public void setPrice_now(double price_now) {
            this.price_now = price_now;
        }

        public int getMember_count_active() {
            return member_count_active;
        }

        public void setMember_count_active(int member_count_active) {
            this.member_count_active = member_count_active;
        }

        public int getMember_count_all() {
            return member_count_all;
        }

        public void setMember_count_all(int member_count_all) {
            this.member_count_all = member_count_all;
        }
    }

}
