/*
 * Groups the callback interfaces through which asynchronous requests hand back their outcome; the
 * outer class has no state or behavior of its own. Each interface carries a result shaped for one
 * kind of request, such as a parsed JSON object, a file, an upload's progress and post id, or a
 * success flag paired with a like state or an unread count.
 */
package com.brinedor.instapage.common;

import com.brinedor.instapage.jscode.JSWebAblumInfo;
import com.loopj.android.http.RequestHandle;

import java.io.File;

import org.json.JSONObject;

public class AsyncHttpRequestCallBack {

    public interface JsonCallback{
        public void requestCompleted(JSONObject jsonObj);
    }
    public interface FileCallback{
        public void requestCompleted(boolean isSucess,File file);
    }
    public interface UpLoadMusicCall{
        public void requestCompleted(boolean isSucess, String postId);
        public void requestProgress(int progress);
    }
    public interface JSWebAblumInfoCall{
        public void jsWebAblumInfoCall(JSWebAblumInfo jsWebAblumInfo);
    }
    public interface DeleteItemCall{
        public void deleteItemCall(Boolean isDelete);
    }
    public interface ReportItemCall{
        public void reportItemCall(Boolean isReport);
    }
    public interface  StringCallback{
        public void requestCompleted(String accessToken);
    }
    public interface BooleanCallBack{
        /**
         * Along with the flag, the RequestHandle is passed so the receiver can keep it and cancel
         * the request later, as AblumListFragment does when its progress dialog is cancelled.
         */
        public  void requestCompleted(boolean isSuccess,RequestHandle requestHandle);
    }
    public interface BooleanCommentCall{
        public  void requestCompleted(Boolean isSuccess,boolean likeState);
    }
    public interface ObjectCallBack{
        public  void requestCompleted(Object object);
    }
    public interface  GetUnReadMessageNum{
        public void getUnReadMessageNum(Boolean success,int messageNum);
    }

}
