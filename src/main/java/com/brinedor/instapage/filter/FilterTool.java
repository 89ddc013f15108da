/*
 * Runs image filters on a GL surface view from background tasks, saves each result as a JPEG and
 * returns JSON that pairs each original photo path with its filtered path. Each public entry point
 * starts a FilterAsyncTask with a type code, which picks the work in doInBackground and the
 * activity callback in onPostExecute. indexFromPageInfo matches photos to filters, filterImage
 * renders them and writeToFile saves them. filterImage blocks on mHandler's monitor until
 * handleMessage stores the bitmap in mFilteredImage and notifies, or five seconds pass. Results
 * collect in the shared public JSONArray fields.
 */
package com.brinedor.instapage.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.brinedor.instapage.photoselector.NativePhotoSelectorActivity;
import com.brinedor.instapage.photoselector.SinglePhotoSelectorActivity;
import com.brinedor.instapage.template.TemplateListActivity;
import com.calmedex.imagerender.ImageGLSurfaceView;
import com.brinedor.instapage.Utils.TBitmapUtility;

import java.lang.ref.WeakReference;
import java.util.List;

import org.cocos2dx.javascript.JSUtility;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterTool {

    private static final String TAG = "FilterTool";
    private ImageGLSurfaceView mFilterView = null;
    private Bitmap mFilteredImage = null;
    /**
     * Created with the constructing thread's Looper, so the view's results arrive as messages on
     * that thread. It is also the lock that filterImage waits on.
     */
    private IncomingHandler mHandler = new IncomingHandler(this);
    /**
     * Task type codes. Because they are compile-time constants, they can serve as case labels in
     * both switch statements of FilterAsyncTask.
     */
    private final int FilterAllPages = 3000;
    private final int FilterSinglePhoto = 3001;
    private final int FilterMultyPhoto = 3002;
    private final int SwitchTemplateFilter = 3003;
    
    /**
     * Receives the filtered bitmap from the view and wakes the thread waiting in filterImage.
     */
    static class IncomingHandler extends Handler {
        /**
         * Held weakly so a pending message does not keep the tool alive. If the tool has been
         * collected, the message does nothing.
         */
        private final WeakReference<FilterTool> mTool;

        IncomingHandler(FilterTool tool) {
            mTool = new WeakReference<FilterTool>(tool);
        }

        @Override
        public void handleMessage(Message msg) {

            FilterTool tool = mTool.get();
            if (tool == null) {
                return;
            }

            if (msg == null) {
                return;
            }

            // Stored before notifying, so the waiting thread sees the bitmap as soon as it gets
            // the monitor back.
            tool.mFilteredImage = (Bitmap) msg.obj;

            // resume
            synchronized (this) {
                // Here this is the same object as mHandler, whose monitor filterImage waits on.
                // Calling notify requires holding that monitor.
                this.notify();
            }

        }
    }
    
    public FilterTool(ImageGLSurfaceView filterView) {
        mFilterView = filterView;
    }
    
   /**
    * Results of the last run, which doInBackground reads after the handle methods return.
    * photoArray and filterArray are rebuilt for each page and each photo.
    */
   public JSONArray allPathArray;
   public JSONArray photoArray;
   public JSONArray filterArray;
   public JSONArray singleDic;
   
    /**
     * Expects an object with "pageInfo" and "templateInfo" arrays, where page i uses template i.
     * It fills allPathArray with one {rid, photo} object per page.
     */
    public void handleFilterImage(String _pagesPhotoString) {
        try {
            
            JSONObject dic = new JSONObject(_pagesPhotoString);
            JSONArray pageInfo = dic.getJSONArray("pageInfo");
            JSONArray template = dic.getJSONArray("templateInfo");
            
            allPathArray = new JSONArray();
            
            for (int i = 0; i < pageInfo.length(); i++) {
                // Recreated for each page, so a page holds only its own photo entries.
                photoArray = new JSONArray();
                JSONObject templateDic = template.getJSONObject(i);       //获取每个模板的信息 
            	JSONObject pageDic = pageInfo.getJSONObject(i);          //获取每页的rid、photo 
            	JSONArray filter = templateDic.getJSONArray("filter");   //获取每个模板中的滤镜信息
                int rid = pageDic.getInt("rid");
                JSONArray photo = pageDic.getJSONArray("photo");
                JSONObject fi;
                Bitmap srcImage;
                String filteredFilePath;

                for (int j = 0; j < photo.length(); j++) {
                    filterArray = new JSONArray();
                    
                    // With no filters, each entry is a one-element array holding the original
                    // path.
                    if (filter.length() == 0) {					//如果没滤镜
            			filterArray.put(photo.getString(j));	//filterArray中添加原图路径 
                	} else {
                		filterArray.put(photo.getString(j));	//filterArray中添加原图路径 
                    // A photo with no matching filter entry keeps only its original path. For
                    // example, a filter with "index" 2 applies to photo j = 1.
                    fi = indexFromPageInfo(template.getJSONObject(i), j);
                    if (fi != null) {
                        srcImage =
                                BitmapFactory.decodeFile(photo.getString(j));
                        // A failed decode is only logged. filterImage then returns null, and
                        // writeToFile returns null.
                        if (srcImage == null) {
                            Log.e(TAG,
                                    photo.getString(j)
                                            + " is not decoded!");
                        }
                        
                        Bitmap filteredImage = filterImage(srcImage, fi);
                        filteredFilePath = writeToFile(filteredImage);
                            
                            filterArray.put(filteredFilePath);
                        }
                    }
                    
                    // Each photo entry is either [original] or [original, filtered].
                    photoArray.put(filterArray);
                }

                JSONObject dicParam = new JSONObject();//每页包含rid和photo
                dicParam.put("rid", rid);
                dicParam.put("photo", photoArray);//有滤镜者加上滤镜的路径，没滤镜者直接加上原图的路径
                allPathArray.put(dicParam);//allPathArray存放所有页的信息
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any parse error discards all pages built so far. The toString call in doInBackground
            // then throws on the null, and the task reports null.
            allPathArray = null;
        }
    }

    /**
     * Applies one page's filters to a list of paths. The result holds an [original, filtered?]
     * array for each path, followed by the page info object itself as the last element.
     */
    public void handleImageArray(String pageInfoString,
            String imagePathString) {
        try {
            JSONObject pageInfoDic = new JSONObject(pageInfoString);
            JSONArray imageArray = new JSONArray(imagePathString);
            photoArray = new JSONArray();
            for (int i = 0; i < imageArray.length(); i++) {
            	filterArray = new JSONArray();
            	filterArray.put(imageArray.getString(i));
                JSONObject fi = indexFromPageInfo(pageInfoDic, i);
                if (fi != null) {
                    Bitmap srcImage =
                            BitmapFactory.decodeFile(imageArray
                                    .getString(i));
                    if (srcImage == null) {
                        Log.e(TAG,
                        			imageArray.getString(i)
                                        + " is not decoded!");
                    }

                    Bitmap filteredImage = filterImage(srcImage, fi);
                    String filteredFilePath =
                    		writeToFile(filteredImage);
                    filterArray.put(filteredFilePath);
                }

                photoArray.put(filterArray);
            }

            // Appended so that the callback receives the page info together with the paths.
            photoArray.put(pageInfoDic);
        } catch (JSONException e) {

            e.printStackTrace();
            // With photoArray null, the SwitchTemplateFilter case ends in a caught exception and a
            // null result.
            photoArray = null;
        }
    }
    /**
     * Returns the filter object whose 1-based "index" equals the 0-based index plus one, or null
     * if none matches. Index 0 matches "index": 1.
     */
    public JSONObject indexFromPageInfo(JSONObject pageInfoDic, int index) {
        try {
            JSONArray filterArray = null;
            // getJSONArray throws rather than returning null when "filter" is missing, so a
            // missing key lands in the catch and yields null.
            if (pageInfoDic.getJSONArray("filter") != null) {
                filterArray = pageInfoDic.getJSONArray("filter");
                int filterCount = 0;
                filterCount = filterArray.length();
                for (int i = 0; i < filterCount; i++) {
                    JSONObject oneFilterDic = filterArray.getJSONObject(i);
                    // If two filters share an index, the first one in the array wins.
                    if (index == (oneFilterDic.getInt("index") - 1)) {
                        return oneFilterDic;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    

    /**
     * params is the JSON string that handleFilterImage parses. The result goes to
     * allFilterPhotoCallback.
     */
    public void filterAllPages(String params, NativePhotoSelectorActivity activity) {
        FilterAsyncTask task = new FilterAsyncTask(activity, FilterAllPages);
        // The thread pool executor lets several tasks run at the same time instead of queuing one
        // after another.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * filter is a JSON object string with "filterType" and an optional "blur". The callback
     * receives [path, filteredPath].
     */
    public void handleSinglePhotoFilter(String path,String filter, SinglePhotoSelectorActivity activity) {
    	FilterAsyncTask task = new FilterAsyncTask(activity, FilterSinglePhoto);
        task.filterInfo = filter;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
    }
    
    public void handleMultyPhotoFilter(String pageInfo, List<String> pathArray, NativePhotoSelectorActivity activity) {
    	FilterAsyncTask task = new FilterAsyncTask(activity, FilterMultyPhoto);
        task.pageInfo = pageInfo;
        // The list travels as a JSON string because the task takes String parameters.
        // doInBackground parses it back.
        JSONArray path = new JSONArray(pathArray);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path.toString());
    }
    
    /**
     * photoPathArray is a JSON array string of paths, processed by handleImageArray.
     */
    public void switchTemplateFilter(String pageInfo,String photoPathArray, TemplateListActivity activity) {
    	FilterAsyncTask task = new FilterAsyncTask(activity, SwitchTemplateFilter);
        task.pageInfo = pageInfo;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, photoPathArray);
    }
    
    
//###下面是异步线程的部分

	class FilterAsyncTask extends AsyncTask<String, Integer, String> 
	{
		private static final String TAG = "ASYNC_TASK";
		
	    public String pageInfo;                       //页面信息（含滤镜信息）
	    public String filterInfo; 
	    /**
	     * Set once at construction. It selects both the background work and the callback.
	     */
	    private int FilterType = 0;                 //任务类型标记
		/**
		 * Kept for onPostExecute, which casts it to the activity type matching FilterType. A
		 * mismatched pair would fail that cast.
		 */
		private FragmentActivity activity;         //异步线程所在Activity的引用

	    public FilterAsyncTask(FragmentActivity activity, int  type) {
	        this.activity = activity;
	        FilterType = type;
	    }

		@Override
		protected void onPreExecute() {
		    Log.i(TAG, "onPreExecute() called");} 
	
		/* 这里的String参数对应AsyncTask中的第一个参数 */ 
		/* 这里的String返回值对应AsyncTask的第三个参数 */ 
		/*该方法并不运行在UI线程当中，主要用于异步操作 */
		/* 在该方法中所有的UI修改都是无效的 */
		
		/* 由于AsyncTask中定义了范型，所以在后台运行多线程时，可以传递和定义不同的参数*/
		@Override 
		protected String doInBackground(String... params) {
			Log.i(TAG, "doInBackground(Params... params) called");
	        try {
	            // Each case returns a JSON string. Any exception, including JSON errors and calls
	            // on null results, falls to the catch, and the task returns null.
	            switch (FilterType) {
	            case FilterAllPages:       //所有页   
	            {
	                handleFilterImage(params[0]);  //底层线程所调用的滤镜函数
	                return allPathArray.toString();
	            }   
	            case FilterSinglePhoto:       //单张图片    
	            {
	    			// Unlike the other cases, a failed decode is not logged here. filterImage
	    			// returns null, so the saved path is null.
	    			Bitmap srcImage =
	        				BitmapFactory.decodeFile(params[0]);
	                JSONObject dic = new JSONObject(filterInfo);
	        		Bitmap filteredImage = filterImage(srcImage, dic);
	                String filteredFilePath =
	                		writeToFile(filteredImage);
	        		
	                // The result is a two-element array: the original path, then the filtered
	                // path.
	                singleDic = new JSONArray();
	                
	                singleDic.put(params[0]);
	                singleDic.put(filteredFilePath);
	                
	    	       return singleDic.toString(); //将返回值传到回调函数onPostExecute(String result)中
	            }
	            case FilterMultyPhoto:       //同页   
	            {
	                // pageInfo must be an object with a "filter" array. Photo j uses the filter
	                // whose index is j + 1.
	                JSONObject dicParam = new JSONObject(pageInfo);
	                JSONObject fi;
	                Bitmap srcImage;
	                String filteredFilePath;
	        		photoArray = new JSONArray();   //photoarray存放每页的photo数组
	        		
	        		JSONArray pathArray = new JSONArray(params[0]);
	                for (int j = 0; j < pathArray.length(); j++) {   //生成每页的photo数组
	                	filterArray = new JSONArray();               //filterArray存放原图和滤镜图的路径
	                    filterArray.put(pathArray.getString(j));
	                    
	                    fi = indexFromPageInfo(dicParam, j);
	                    if (fi != null) {
	                        srcImage =
	                                BitmapFactory.decodeFile(pathArray.getString(j));
	                        if (srcImage == null) {
	                            Log.e(TAG,
	                            		pathArray.getString(j)
	                                            + " is not decoded!");
	                        }
	                        
	                        Bitmap filteredImage = filterImage(srcImage, fi);
	                        filteredFilePath = writeToFile(filteredImage);
	                            
	                            filterArray.put(filteredFilePath);
	                        }
                      photoArray.put(filterArray);
	                }
	            	 // Unlike handleImageArray, this case does not append the page info to the
	            	 // result.
	            	 return  photoArray.toString();
	            }
	            case SwitchTemplateFilter:   {
	                handleImageArray(pageInfo , params[0]);
	                return  photoArray.toString(); //将返回值传到回调函数onPostExecute(String result)中
	            }  
	            default:
	                break;
	            }
	        	} catch (Exception e) {
	                e.printStackTrace();
	            } 
				
			// Reached for an unknown type code or after a caught exception. onPostExecute then
			// passes null to the callback.
			return null;
		}
		 
		/* 该方法运行在UI线程当中，并且运行在UI线程当中 可以对UI空间进行设置*/
		@Override 
		protected void onProgressUpdate(Integer... values) {
			
			// 调用publishProgress方法时会回调该方法 
			super.onProgressUpdate(values);
		}
		 
		/* 这里的String参数对应AsyncTask中的第三个参数（也就是接收doInBackground的返回值） */
		/* 该方法运行在UI线程当中,并且运行在UI线程当中 可以对UI空间进行设置*/
		@Override 
		protected void onPostExecute(String result) {
			super.onPostExecute(result); 
		      // Dispatches on the same code as doInBackground. An unknown code drops the result.
		      switch (FilterType) {
			  case FilterAllPages:  
				  ((NativePhotoSelectorActivity)activity).allFilterPhotoCallback(result);
				  break;
			  case FilterSinglePhoto: 
				  ((SinglePhotoSelectorActivity)activity).filterPhotoCallback(result);
				  break;
			  case FilterMultyPhoto:
				  ((NativePhotoSelectorActivity)activity).multyFilterPhotoCallback(result);
				  break;
			  case SwitchTemplateFilter: 
				  ((TemplateListActivity)activity).switchTemplateCallback(result);
				  break;
			default:
				break;
		      }
		}
	}

    /**
     * Recycles the last bitmap delivered by the handler. Call it only once that bitmap is no
     * longer needed, because a recycled bitmap cannot be drawn or saved.
     */
    public void clear() {
        if (mFilteredImage != null) {
            mFilteredImage.recycle();
            mFilteredImage = null;
        }
    }

    /**
     * write image to a jpg file in the swap folder
     */
    private String writeToFile(Bitmap filteredImage) {
        // A null bitmap, from a failed decode or filter, yields a null path.
        if (filteredImage == null) {
            return null;
        }

        String customFolder = JSUtility.getSwapPath();

        // Names the file by the current milliseconds. For example, 123456 gives the swap folder
        // plus "/image123456.jpg".
        String currentTimeString = String.valueOf(System.currentTimeMillis());
        String savedFilePath =
                customFolder + "/image" + currentTimeString + ".jpg";
        // Saves at JPEG quality 80. The returned path is whatever saveBitmapToFile returns.
        return TBitmapUtility.saveBitmapToFile(filteredImage, savedFilePath,
                        Bitmap.CompressFormat.JPEG, 80);
    }

    /**
     * Renders srcImage with the filter named by "filterType" and blocks the caller until the view
     * answers. It must not run on the handler's own thread, because handleMessage could then never
     * run to notify it.
     */
    private Bitmap filterImage(Bitmap srcImage, JSONObject dic) {
        String filterName = null;
        // Default Gaussian radius, used when "blur" is absent.
        float radius = 4.0f;
        try {
            filterName = dic.getString("filterType");
            if (dic.has("blur")) {
                radius = (float) dic.getDouble("blur");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A missing "filterType" leaves filterName null here, so no filtering is attempted.
        if (srcImage == null || filterName == null) {
            return null;
        }

        synchronized (mHandler) {
            // Cleared first so that a timeout returns null instead of an earlier bitmap.
            mFilteredImage = null;
            // "Gaussian" in any letter case uses the blur radius. Every other name is passed to
            // the view unchanged.
            if (filterName.equalsIgnoreCase("Gaussian")) {
                mFilterView.fastProcessGaussianImage(srcImage, radius,
                        mHandler);
            } else {
                mFilterView.fastProcessImage(srcImage, filterName, mHandler);
            }

            try {
                // wait releases the monitor so that handleMessage can enter and notify. After 5000
                // ms it returns anyway, and the log line runs in either case.
                mHandler.wait(5000L);
                Log.v(TAG, "Get the filtered image. Continue...");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        

        // Either the bitmap from the handler, or null after a timeout or interrupt.
        return mFilteredImage;
    }

}
