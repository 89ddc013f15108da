/*
 * Base screen for choosing photos from the device media store. onCreate queries every image,
 * newest first, groups them by bucket into folder operations, and adds two PhotoGridFragment
 * instances to one container: "collection" showing folders and "files" showing the opened folder's
 * photos, hidden at first. Each fragment asks the activity for a callback keyed by its tag, which
 * serves it mCollections or mCurrentFiles and sends its clicks back to operationItemClicked.
 * Selections are kept in order in mClickedPhotos, and refreshSelectedPhotos renumbers the photo
 * masks and rebuilds the thumbnail strip. Subclasses set the limits and title and override
 * FinishChoose.
 */
package com.brinedor.instapage.photoselector;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedor.comlib.util.ImageResizer;
import com.brinedor.instapage.R;
import com.brinedor.photoselector.MediaStorePhoto;
import com.brinedor.photoselector.uicomp.AbstractFileOperation;
import com.brinedor.photoselector.uicomp.FragmentGetActivityCallback;
import com.brinedor.photoselector.uicomp.MediaStoreFileOperation;
import com.brinedor.photoselector.uicomp.PhotoCollection;
import com.brinedor.photoselector.uicomp.PhotoCollectionOperation;
import com.brinedor.photoselector.uicomp.PhotoFolderCollectionOperation;
import com.brinedor.photoselector.uicomp.PhotoFragmentActivityCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 选取照片的基类: 文件夹("collection")和文件夹中的照片("files")两个页面,
 * 照片来自系统媒体库, 选中的照片按顺序编号显示在底部
 */
public class PhotoSelectActivity extends FragmentActivity implements FragmentGetActivityCallback {

    /**
     * These tags are also how getActivityCallback decides which list a fragment is given.
     */
    protected static final String TAG_COLLECTION = "collection";
    protected static final String TAG_FILES = "files";

    /** 选中的照片(按选取顺序) */
    protected List<MediaStoreFileOperation> mClickedPhotos = new ArrayList<MediaStoreFileOperation>();

    private ArrayList<PhotoFolderCollectionOperation> mCollections = new ArrayList<PhotoFolderCollectionOperation>();
    /**
     * Replaced by the opened folder's children on each folder click; empty until then.
     */
    private ArrayList<? extends AbstractFileOperation> mCurrentFiles = new ArrayList<AbstractFileOperation>();
    private ImageResizer mImageResizer;
    /**
     * Both limits default to 1; this class enforces only the maximum, while the minimum is exposed
     * for subclasses through getMinPhoto.
     */
    private int mMaxPhoto = 1;
    private int mMinPhoto = 1;
    /**
     * Shown as a toast when the maximum is reached; null until setMaxPhotoTip is called.
     */
    private String mMaxPhotoTip;
    private TextView mTitleView;
    private LinearLayout mSelectedLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_select);
        mTitleView = (TextView) findViewById(R.id.select_photo_title);
        mSelectedLayout = (LinearLayout) findViewById(R.id.selected_photos);
        mImageResizer = new ImageResizer(this, getDimensionPixelSize());

        // Runs the media-store query synchronously on the main thread, so mCollections is filled
        // before the fragments ask for it.
        loadMediaStorePhotos();

        FragmentManager fm = getSupportFragmentManager();
        // After a restore the FragmentManager already holds both fragments, so they are added only
        // on first creation.
        if (fm.findFragmentByTag(TAG_COLLECTION) == null) {
            // Kept in a variable so it can be hidden in the same transaction that adds it.
            Fragment files = new PhotoGridFragment();
            fm.beginTransaction()
                    .add(R.id.photo_container, new PhotoGridFragment(), TAG_COLLECTION)
                    .add(R.id.photo_container, files, TAG_FILES)
                    .hide(files)
                    .commit();
        }
    }

    /**
     * 读取系统媒体库中的图片, 按文件夹分组(最新的在前)
     */
    private void loadMediaStorePhotos() {
        // Insertion order is kept; since rows arrive newest first, each folder's place follows its
        // newest photo.
        LinkedHashMap<String, PhotoFolderCollectionOperation> folders = new LinkedHashMap<String, PhotoFolderCollectionOperation>();
        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.ORIENTATION,
                MediaStore.Images.Media.MIME_TYPE};
        // The cursor column indices used below (0 to 6) follow the order of this projection.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        // A null cursor leaves mCollections as the empty list it started as.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                MediaStorePhoto photo = new MediaStorePhoto();
                photo.setMediaStoreId(String.valueOf(id));
                photo.setDataUri(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
                photo.setDataPath(cursor.getString(1));
                photo.setFilePath(cursor.getString(1));
                photo.setCollectionId(cursor.getString(2));
                photo.setCollectionName(cursor.getString(3));
                photo.setDateTaken(String.valueOf(cursor.getLong(4)));
                photo.setOrientation(cursor.getInt(5));
                photo.setmMimeType(cursor.getString(6));

                // Groups by bucket id; the folder name comes from the first, newest, photo seen in
                // that bucket.
                PhotoFolderCollectionOperation folder = folders.get(photo.getCollectionId());
                if (folder == null) {
                    PhotoCollection collection = new PhotoCollection();
                    collection.setCollectionName(photo.getCollectionName());
                    folder = new PhotoFolderCollectionOperation(collection);
                    folders.put(photo.getCollectionId(), folder);
                }
                folder.addChild(new MediaStoreFileOperation(photo));
            }
        } finally {
            cursor.close();
        }
        mCollections = new ArrayList<PhotoFolderCollectionOperation>(folders.values());
    }

    @Override
    public PhotoFragmentActivityCallback getActivityCallback(final String tag) {
        return new PhotoFragmentActivityCallback() {
            @Override
            public void operationItemClicked(AbstractFileOperation fileOper) {
                PhotoSelectActivity.this.operationItemClicked(tag, fileOper);
            }

            @Override
            public ArrayList<? extends AbstractFileOperation> getDataCollections() {
                return TAG_COLLECTION.equals(tag) ? mCollections : mCurrentFiles;
            }

            @Override
            public ImageResizer getImageWorker() {
                return mImageResizer;
            }

            @Override
            public int getDimensionPixelSize() {
                return PhotoSelectActivity.this.getDimensionPixelSize();
            }
        };
    }

    protected int getDimensionPixelSize() {
        // A quarter of the screen width to match the four grid columns, e.g. 1080 px gives 270 px
        // cells.
        return getResources().getDisplayMetrics().widthPixels / 4;
    }

    /**
     * 点击文件夹打开它的照片, 点击照片选中或取消
     */
    public void operationItemClicked(String tag, AbstractFileOperation fileOper) {
        // A folder click only switches pages; selection changes happen only on the files page.
        if (TAG_COLLECTION.equals(tag)) {
            mCurrentFiles = ((PhotoCollectionOperation) fileOper).getChildrenOperations();
            showFiles(true);
            return;
        }

        MediaStoreFileOperation photo = (MediaStoreFileOperation) fileOper;
        // Toggles the photo: a selected one is removed, a new one is refused with the tip once the
        // list holds mMaxPhoto items, and otherwise appended. With mMaxPhoto 1, a second photo is
        // refused until the first is deselected.
        int index = mClickedPhotos.indexOf(photo);
        if (index >= 0) {
            mClickedPhotos.remove(index);
        } else if (mClickedPhotos.size() >= mMaxPhoto) {
            Toast.makeText(this, mMaxPhotoTip, Toast.LENGTH_SHORT).show();
            return;
        } else {
            mClickedPhotos.add(photo);
        }
        refreshSelectedPhotos();
    }

    /**
     * commitAllowingStateLoss avoids an exception when this runs after the activity state was
     * saved; the files adapter is refreshed so it shows the current mCurrentFiles.
     */
    private void showFiles(boolean show) {
        FragmentManager fm = getSupportFragmentManager();
        PhotoGridFragment files = (PhotoGridFragment) fm.findFragmentByTag(TAG_FILES);
        Fragment collection = fm.findFragmentByTag(TAG_COLLECTION);
        if (show) {
            fm.beginTransaction().hide(collection).show(files).commitAllowingStateLoss();
        } else {
            fm.beginTransaction().hide(files).show(collection).commitAllowingStateLoss();
        }
        files.refresh();
    }

    /**
     * 刷新照片上的序号和底部的已选照片
     */
    protected void refreshSelectedPhotos() {
        // Walks every photo in every folder, not just the visible one, so numbers stay right when
        // another folder is opened. Numbers are 1-based selection order: deselecting the first of
        // three turns 2 and 3 into 1 and 2.
        for (PhotoFolderCollectionOperation folder : mCollections) {
            for (AbstractFileOperation child : folder.getChildrenOperations()) {
                int index = mClickedPhotos.indexOf(child);
                if (index >= 0) {
                    child.DisplayNumberMask(index + 1);
                } else if (child.getItemStatusNumberMaskValue()) {
                    child.HideDisplayMask();
                }
            }
        }
        PhotoGridFragment files = (PhotoGridFragment) getSupportFragmentManager().findFragmentByTag(TAG_FILES);
        if (files != null) {
            files.refresh();
        }

        // The strip is rebuilt from scratch on each refresh, which also keeps each click
        // listener's captured index in step with mClickedPhotos.
        mSelectedLayout.removeAllViews();
        // Strip thumbnails are half a grid cell, e.g. 135 px when cells are 270 px.
        int size = getDimensionPixelSize() / 2;
        for (int i = 0; i < mClickedPhotos.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.rightMargin = 4;
            mSelectedLayout.addView(imageView, lp);
            mImageResizer.loadImage(mClickedPhotos.get(i).getThumbnailUri(this), imageView);
            final int index = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by position, then refreshes so the grid numbers and the strip both
                    // update.
                    ItemDelete(index);
                    refreshSelectedPhotos();
                }
            });
        }
    }

    /**
     * 删除第index个选中的照片
     */
    public void ItemDelete(Object index) {
        // The argument must be an Integer; intValue makes this call List.remove(int) rather than
        // remove(Object).
        mClickedPhotos.remove(((Integer) index).intValue());
    }

    /**
     * Uris come back in selection order.
     */
    public ArrayList<Uri> getSelectedIdArrayList() {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (MediaStoreFileOperation photo : mClickedPhotos) {
            uris.add(photo.getPhotoUri());
        }
        return uris;
    }

    public void setSelectPhotoTextTiltle(String title) {
        mTitleView.setText(title);
    }

    public void setMaxPhoto(int max) {
        mMaxPhoto = max;
    }

    public int getMaxPhoto() {
        return mMaxPhoto;
    }

    public void setMinPhoto(int min) {
        mMinPhoto = min;
    }

    public int getMinPhoto() {
        return mMinPhoto;
    }

    public void setMaxPhotoTip(String tip) {
        mMaxPhotoTip = tip;
    }

    /**
     * 完成选择, 子类处理选中的照片
     */
    public void FinishChoose() {
    }

    public void nextBtnClicked(View view) {
        FinishChoose();
    }

    public void backBtnClicked(View view) {
        onBackPressed();
    }

    /**
     * Back from the photo page returns to the folders; from the folders it falls through to the
     * default, which closes the screen.
     */
    @Override
    public void onBackPressed() {
        Fragment files = getSupportFragmentManager().findFragmentByTag(TAG_FILES);
        if (files != null && !files.isHidden()) {
            showFiles(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 文件夹或照片的网格
     */
    public static class PhotoGridFragment extends Fragment {
        private PhotoFragmentActivityCallback mCallback;
        private BaseAdapter mAdapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mCallback = ((FragmentGetActivityCallback) getActivity()).getActivityCallback(getTag());
            final LayoutInflater cellInflater = inflater;
            GridView gridView = new GridView(getActivity());
            gridView.setNumColumns(4);
            mAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    // Reads the list on each call so the count follows the activity's current
                    // data.
                    return mCallback.getDataCollections().size();
                }

                @Override
                public Object getItem(int position) {
                    return mCallback.getDataCollections().get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Inflates only when there is no view to reuse; the square cell size is set
                    // once at that point.
                    if (convertView == null) {
                        convertView = cellInflater.inflate(R.layout.view_photo_select_cell, parent, false);
                        convertView.setLayoutParams(new GridView.LayoutParams(
                                mCallback.getDimensionPixelSize(), mCallback.getDimensionPixelSize()));
                    }
                    ImageView imageView = (ImageView) convertView.findViewById(R.id.photo_image);
                    TextView nameView = (TextView) convertView.findViewById(R.id.photo_name);
                    TextView numberView = (TextView) convertView.findViewById(R.id.photo_number);
                    AbstractFileOperation item = (AbstractFileOperation) getItem(position);
                    // Folders show their name with a photo count and their cover; any other item
                    // is treated as a MediaStoreFileOperation and shows its selection number when
                    // marked.
                    if (item instanceof PhotoCollectionOperation) {
                        PhotoCollectionOperation folder = (PhotoCollectionOperation) item;
                        nameView.setVisibility(View.VISIBLE);
                        nameView.setText(folder.getCollectionName() + "(" + folder.getChildrenOperations().size() + ")");
                        numberView.setVisibility(View.GONE);
                        mCallback.getImageWorker().loadImage(folder.getPhotoCoverUri(getActivity()), imageView);
                    } else {
                        nameView.setVisibility(View.GONE);
                        numberView.setVisibility(item.getItemStatusNumberMaskValue() ? View.VISIBLE : View.GONE);
                        numberView.setText(String.valueOf(item.getItemStatusNumberMaskNumber()));
                        mCallback.getImageWorker().loadImage(((MediaStoreFileOperation) item).getThumbnailUri(getActivity()), imageView);
                    }
                    return convertView;
                }
            };
            gridView.setAdapter(mAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mCallback.operationItemClicked((AbstractFileOperation) mAdapter.getItem(position));
                }
            });
            return gridView;
        }

        /**
         * Does nothing until onCreateView has created the adapter.
         */
        public void refresh() {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
