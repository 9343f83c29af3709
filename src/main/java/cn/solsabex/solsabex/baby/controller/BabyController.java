/*
 * Turns the asynchronous calls of the BabyProtocol service into DataCallback results for child
 * profiles and class membership. Each method passes its arguments straight to the service. On
 * success it hands the payload to the caller without the HTTP response, and on failure it forwards
 * the ProtocolError unchanged. The two profile calls first store the returned UserInfo in the User
 * singleton. addChild also adds a child-id header to HttpClient so later requests carry the new
 * child's id.
 */
package cn.solsabex.solsabex.baby.controller;

import android.text.TextUtils;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.http.HttpClient;
import cn.solsabex.solsabex.protocol.BabyProtocol;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.Class;
import cn.solsabex.solsabex.protocol.response.ClassSetting;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.PagedList;
import cn.solsabex.solsabex.protocol.response.RecommendPackageClass;
import cn.solsabex.solsabex.protocol.response.UserInfo;
import cn.solsabex.solsabex.user.User;

import java.io.File;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class BabyController {

    /**
     * The service proxy is obtained from the HttpClient singleton when the controller is built, so
     * HttpClient must be usable before any BabyController is created.
     */
    private BabyProtocol mBabyProtocol = HttpClient.getInstance().getService(BabyProtocol.class);

    /**
     * Plain carrier of child fields. requestUpdateChild reads id, nickName, avatar, gender and
     * birthday, while addChild reads only gender and birthday.
     */
    public static class BabyInfo {
        public int id;
        public String avatar;
        public String nickName;
        public int gender;
        public String birthday;
        public int relationship;
    }


    /**
     * 更新宝贝信息
     *
     * @param babyInfo 宝贝
     * @param callback
     */
    public void requestUpdateChild(BabyInfo babyInfo, final DataCallback<UserInfo> callback) {
        // The avatar path becomes a multipart image file, or null when the path is empty or null.
        mBabyProtocol.updateChild(babyInfo.id, babyInfo.nickName, getImgTypedFile(babyInfo.avatar),
                babyInfo.gender, babyInfo.birthday,
                new ProtocolCallback<UserInfo>() {
                    @Override
                    public void failure(ProtocolError error) {
                        callback.failure(error);
                    }

                    @Override
                    public void success(UserInfo userInfo, Response response) {
                        //更新用户信息
                        User.getUser().updateUserInfo(userInfo);
                        callback.success(userInfo);
                    }
                });
    }

    /**
     * 添加宝贝信息
     *
     * @param babyInfo 宝贝
     * @param callback
     */
    public void addChild(BabyInfo babyInfo, final DataCallback<UserInfo> callback) {
        mBabyProtocol.addChild(babyInfo.gender, babyInfo.birthday,
                new ProtocolCallback<UserInfo>() {
                    @Override
                    public void failure(ProtocolError error) {
                        callback.failure(error);
                    }

                    @Override
                    public void success(UserInfo userInfo, Response response) {
                        //更新用户信息
                        User.getUser().updateUserInfo(userInfo);
                        // The header takes the id from the first entry of the returned children
                        // array, so the response must contain at least one child. For a returned
                        // child id of 12, the header value is the string 12.
                        HttpClient.getInstance().addHeader("child-id", "" + userInfo.getChildren()[0].getChild_id());
                        callback.success(userInfo);
                    }
                });
    }

    /**
     * Wraps a local file path for upload with the image/jpg type. A null or empty path returns
     * null, while any other string, even one naming a missing file, yields a TypedFile.
     */
    private TypedFile getImgTypedFile(String path) {
        TypedFile typedFile = null;
        if (!TextUtils.isEmpty(path)) {
            typedFile = new TypedFile("image/jpg", new File(path));
        }
        return typedFile;
    }

    /**
     * Paging values are forwarded unchanged, and how page_index and page_size map to results is
     * decided by the service.
     */
    public void getMyClasses(final int child_id, final int page_index, int page_size, final DataCallback<PagedList<Class>> callback) {
        mBabyProtocol.get_my_classes(child_id, page_index, page_size, new ProtocolCallback<PagedList<Class>>() {
            @Override
            public void success(PagedList<Class> babyClass, Response response) {
                callback.success(babyClass);
            }

            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * 加入班级
     *
     * @param class_code
     * @param callback
     */
    public void joinClass(final int child_id, String class_code, final DataCallback<UserInfo> callback) {

        // The class code is sent as given. The returned UserInfo is passed to the caller but not
        // stored in User, unlike the profile calls.
        mBabyProtocol.join_class(child_id, class_code, new ProtocolCallback<UserInfo>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(UserInfo data, Response response) {
                callback.success(data);
            }
        });
    }

    /**
     * 退出班级
     *
     * @param callback
     */
    public void exitClass(int child_id, int classid, final DataCallback<UserInfo> callback) {

        // Calls the same quit_class service method with the same arguments and forwarding as
        // quit_class below, so the two methods behave identically.
        mBabyProtocol.quit_class(child_id, classid, new ProtocolCallback<UserInfo>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(UserInfo userInfo, Response response) {
                callback.success(userInfo);
            }
        });
    }

    /**
     * 获取班级计划
     *
     * @param child_id
     * @param class_id
     * @param page_index
     * @param page_size
     * @param callback
     */
    public void get_my_class_packages(int child_id, int class_id,
                                      int page_index, int page_size,
                                      final DataCallback<PagedList<RecommendPackageClass>> callback) {
        // Returns one page of the class's task packages, which ClassTaskListAdapter can display
        // grouped by create date.
        mBabyProtocol.get_my_class_packages(child_id, class_id, page_index, page_size,
                new ProtocolCallback<PagedList<RecommendPackageClass>>() {
                    @Override
                    public void success(PagedList<RecommendPackageClass> data, Response response) {
                        callback.success(data);
                    }

                    @Override
                    public void failure(ProtocolError error) {
                        callback.failure(error);
                    }
                });
    }

    /**
     * 退出班级
     *
     * @param child_id
     * @param class_id
     * @param callback
     */
    public void quit_class(int child_id,
                           int class_id,
                           final DataCallback<UserInfo> callback) {
        // Sends the quit request, passes the returned UserInfo through without caching it, and
        // forwards errors unchanged.
        mBabyProtocol.quit_class(child_id, class_id,
                new ProtocolCallback<UserInfo>() {
                    @Override
                    public void failure(ProtocolError error) {
                        callback.failure(error);
                    }

                    @Override
                    public void success(UserInfo data, Response response) {
                        callback.success(data);
                    }
                });
    }

    /**
     * 获取我的班级设置
     *
     * @param child_id
     * @param class_id
     * @param callback
     */
    public void getClassSetting(int child_id,
                                int class_id,
                                final DataCallback<ClassSetting> callback) {
        // Fetches the settings for one child in one class; the ClassSetting result is passed
        // through as received.
        mBabyProtocol.getClassSetting(child_id, class_id, new ProtocolCallback<ClassSetting>() {
            @Override
            public void failure(ProtocolError error) {
                callback.failure(error);
            }

            @Override
            public void success(ClassSetting data, Response response) {
                callback.success(data);
            }
        });
    }

    /**
     * 更新我的班级设置
     *
     * @param child_id
     * @param class_id
     * @param auto_enable_task
     * @param callback
     */
    public void update_class_setting(int child_id,
                                     int class_id,
                                     int auto_enable_task,
                                     final DataCallback<EmptyResult> callback) {
        // auto_enable_task is sent as a raw int with no range check here, and success carries an
        // EmptyResult.
        mBabyProtocol.update_class_setting(child_id, class_id, auto_enable_task,
                new ProtocolCallback<EmptyResult>() {
                    @Override
                    public void failure(ProtocolError error) {
                        callback.failure(error);
                    }

                    @Override
                    public void success(EmptyResult data, Response response) {
                        callback.success(data);
                    }
                });
    }

}
