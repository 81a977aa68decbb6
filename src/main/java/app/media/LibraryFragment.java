/*
 * Shows the device's media files in a grid, filtered by type, and lets the user hand them to a
 * template's frames, either by tapping done to send the selected set or by long-pressing one item
 * and dragging it onto a frame. All shared state comes from the TemplateState and FirmwareState
 * singletons, and frameStore.mediaType picks one of three selection modes that decides which
 * header, buttons and gestures are active. A typical path is newInstance, then onCreateView, which
 * wires the views and an empty adapter, then showContents(type), which queries MediaStore and
 * refreshes the grid. A long click records the item and may start a drag, whose events go to
 * DragListener. DragListener highlights the frame under the pointer through frameIdAt and, on
 * drop, sends a JSON description of the item through the UI handler's plugin callback.
 * onCreateView must run before showContents or updateCounts, because both use the views it looks
 * up.
 */
package app.media;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.mobile.contentcreator.R;
import com.samsung.mobile.contentcreator.plugins.UiHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hosting activity must implement ToggleListener; onCreateView throws ClassCastException
 * otherwise, so host is non-null once the view exists.
 */
public class LibraryFragment extends Fragment {
    private static String TAG = LibraryFragment.class.getSimpleName();
    public View rootView;
    private LinearLayout dropDownHeaderView;
    private TextView mediaTypeText, headerText;
    public RelativeLayout filterPopup;
    public RelativeLayout overlayView;
    private LinearLayout contentNumLayout;
    private Button imageTab;
    private Button videoTab;
    private ImageView closeButton;
    private ImageView doneIcon;
    private ImageView videoSelectedIcon;
    public ImageView arrowIcon;
    /**
     * True while the filter popup is shown. MediaTypeToggleListener flips it, and showContents
     * resets it to false and hides the popup.
     */
    public boolean dropDownOpen;
    /**
     * Index of the last long-pressed grid item. ItemLongClickListener sets it, and DragListener
     * and the drop payload read it, so every drag event refers to that item.
     */
    private int selectedPosition;
    private LinearLayout mediaFilter;
    private LinearLayout galleryHeaderView;
    private TextView noContentsText = null;
    /**
     * Set in onCreateView; the close, done and long-click paths call onToggle(false) on it.
     */
    private ToggleListener host = null;

    /**
     * These label arrays are filled in onCreateView from string resources. MediaTypeToggleListener
     * hands one of them to the drop-down adapter, depending on category, mediaType and player
     * type.
     */
    private String[] videoAndImageLabels;
    private String[] imageLabels;
    private String[] fullFilterLabels;
    private String[] basicFilterLabels;
    private GridView gridView = null;
    public MediaListAdapter adapter;
    private DropDownAdapter dropDownAdapter;
    /**
     * Remembered by frameIdAt so that repeated pointer positions over the same frame return null.
     * It starts equal to the "no frame hit" result, so positions outside every frame before the
     * first hit also return null.
     */
    private String lastFrameId = "";
    /**
     * Created with the fragment on the thread that constructs it; used only to re-enable the close
     * and done buttons after a delay.
     */
    private Handler handler = new Handler();

    public TextView selImgCount;
    public TextView selVdoCount;
    private TextView selImgMaxText;
    private TextView selVdoMaxText;

    /**
     * onCreateView clears this list and gives it to the adapter. showContents replaces the
     * reference with a fresh list from MediaUtils.listMedia and assigns the new list to the
     * adapter too.
     */
    private List<VolleyHelper> mediaItems= new ArrayList<VolleyHelper>();

    /**
     * Stores the given string under the "isGalleryType" argument; no code in this class reads that
     * argument back.
     */
    public static LibraryFragment newInstance(String string) {
      LibraryFragment libraryfragment = new LibraryFragment();
      Bundle bundle = new Bundle();
      bundle.putString("isGalleryType", string);
      libraryfragment.setArguments(bundle);
      return libraryfragment;
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        // -1 means no media type has been listed yet; showContents overwrites it with the type it
        // loads.
        FirmwareState.getInstance().lastMode = -1;
    }

    public void onStart()
    {
        super.onStart();
    }

    /* Returns the id of the frame under the given point, or null if it is the same frame as last time */
    public final String frameIdAt(int leftframeX, int topframeY, String track)
	{
		// Hit-tests the pointer against each frame's bounds in list order, and the first frame
		// whose inclusive rectangle contains the point wins. For example, with a point at (150,
		// 80) in dp, a frame with x1=100, x2=200, y1=50, y2=120 matches.
		TemplateState templatestate = TemplateState.getInstance();
		String s = "";
		for(int k = 0; k < templatestate.frames.size(); k++)
		{
			// For any non-null track other than "image", such as "video" or "audio", frames whose
			// id contains "_Main" are skipped. A null track or "image" tests every frame.
			if (track != null && !track.equalsIgnoreCase("image") && templatestate.frames.get(k).frameId.contains("_Main"))
			{
				continue;
			}
			int minX = templatestate.frames.get(k).x1;
			int maxX = templatestate.frames.get(k).x2;
			int minY = templatestate.frames.get(k).y1;
			int maxY = templatestate.frames.get(k).y2;
			
			// Frame bounds are compared in dp, so the pixel position from the drag event is
			// converted first.
			int dp_frameX = StorageUtils.pxToDp(leftframeX, getActivity());
			int dp_frameY = StorageUtils.pxToDp(topframeY, getActivity());
			if(dp_frameX >= minX && dp_frameX <= maxX && dp_frameY >= minY && dp_frameY <= maxY)
			{
				s = templatestate.frames.get(k).frameId;
				break;
			}
		}
		// The id is returned only when it differs from the last result. Staying inside frame A
		// returns A once and then null. Leaving all frames returns the empty string once, which
		// callers treat as a change.
		if (!lastFrameId.equalsIgnoreCase(s))
		{
			Log.d(TAG,"LibraryFragment.getframeId:: frameId = " + s);
			lastFrameId = s;
		}
		else
			s = null;
		return s;
	}

    /**
     * Looks up and wires every view, attaches the adapter with an empty list and installs the
     * button listeners. The grid stays empty until showContents loads media.
     */
    public View onCreateView(LayoutInflater layoutInflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG,"@ onCreateView()");

        // Built here because resource lookups need the fragment attached to its activity, which is
        // the case by the time onCreateView runs.
        videoAndImageLabels = (new String[] { getResources().getString(R.string.COM_SID_VIDEO), getResources().getString(R.string.COM_TV_SID_IMAGE)});
        imageLabels = (new String[] { getResources().getString(R.string.COM_TV_SID_IMAGE)});
        fullFilterLabels = (new String[] { getResources().getString(R.string.COM_SID_ALL), getResources().getString(R.string.COM_SID_VIDEO), getResources().getString(R.string.COM_TV_SID_IMAGE), 
        		getResources().getString(R.string.COM_SID_AUDIO_KR_KOR), getResources().getString(R.string.COM_EBD_AGENT_DOCUMENT)});
        basicFilterLabels = (new String[] { getResources().getString(R.string.COM_SID_ALL), getResources().getString(R.string.COM_SID_VIDEO), getResources().getString(R.string.COM_TV_SID_IMAGE) });

        /*inflating lib_fragment_ui*/
        rootView = layoutInflater.inflate(R.layout.lib_fragment_ui, container, false);

        //get the grid view
        gridView = (GridView) rootView.findViewById(R.id.gridview);

        // Read when the close and done listeners are set up and again inside them through fresh
        // getInstance calls, so they act on the singleton's state at click time.
        final TemplateState templateState = TemplateState.getInstance();
        /*initialize drop down and no contents text view*/
        RelativeLayout actionBarLayout = (RelativeLayout) rootView.findViewById(R.id.actionBarLayout);
        // Fails fast if the activity cannot receive onToggle calls; the close, done and long-click
        // handlers all rely on host.
        if (getActivity() instanceof ToggleListener)
            host = (ToggleListener) getActivity();
        else
            throw new ClassCastException();

        // A click listener makes the action bar clickable, so taps on it are consumed there
        // instead of reaching views underneath.
        actionBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        dropDownHeaderView = (LinearLayout) rootView.findViewById(R.id.dropDownHeaderView);
        galleryHeaderView = (LinearLayout) rootView.findViewById(R.id.galleryHeaderView);
        headerText = (TextView) rootView.findViewById(R.id.headerText);
        mediaTypeText = (TextView) rootView.findViewById(R.id.mediaType);

        filterPopup = (RelativeLayout) rootView.findViewById(R.id.filterDropDownPopup);
        arrowIcon = (ImageView) rootView.findViewById(R.id.arrowIcon);
        noContentsText = (TextView) rootView.findViewById(R.id.NoContents);
        closeButton = (ImageView) rootView.findViewById(R.id.closeBtn);
        doneIcon = (ImageView) rootView.findViewById(R.id.doneIcon);
        selImgCount = (TextView) rootView.findViewById(R.id.selImgContents);
        selVdoCount = (TextView) rootView.findViewById(R.id.selVdoContents);
        selImgMaxText = (TextView) rootView.findViewById(R.id.selImgMaxContents);
        selVdoMaxText = (TextView) rootView.findViewById(R.id.selVdoMaxContents);
        overlayView = (RelativeLayout) rootView.findViewById(R.id.overlayView);
        contentNumLayout = (LinearLayout) rootView.findViewById(R.id.contentNumLayout);
        videoSelectedIcon = (ImageView) rootView.findViewById(R.id.videoSelectedIcon);
        mediaFilter = (LinearLayout) rootView.findViewById(R.id.mediaFilter);
        imageTab = (Button) rootView.findViewById(R.id.imageTab);
        videoTab = (Button) rootView.findViewById(R.id.videoTab);

        /*	set click listner on drop down layout and filter selection text view 	*/
        dropDownHeaderView.setOnClickListener(new MediaTypeToggleListener());
        // The header and the media type label each get their own listener instance, but both
        // toggle the same popup through the fragment's shared dropDownOpen flag.
        mediaTypeText.setOnClickListener(new MediaTypeToggleListener());

        /*	create the obj of mediaListAdapter to get the list of images and  videos and set adapter to the gridview	*/
        adapter = new MediaListAdapter(getActivity());
        adapter.mediaType = 2;

        // Attaches the just-cleared list, so the grid starts empty. Any exception here, for
        // example a missing frameStore, is only logged, and view setup continues.
        try {
            mediaItems.clear();
            adapter.mediaType=0;
            adapter.mediaList=mediaItems;
            adapter.selectionMode=templateState.frameStore.mediaType;
            adapter.isFirstPosition=false;
            gridView.setAdapter(adapter);
        } catch (Exception e) {
           Log.e(TAG,"Exception: " + e.getMessage());
        }

        /*to show the no content text View*/
        if (adapter.getCount() > 0) {
            // Visibility follows the adapter count; showContents repeats the same check after each
            // reload.
            gridView.setVisibility(View.VISIBLE);
            noContentsText.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.GONE);
            noContentsText.setVisibility(View.VISIBLE);
        }

        //Click listener on close button
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling first ignores repeated taps until enableButtonsTask runs 600 ms later.
                // The panel closes, "CLOSE" is reported through the error channel, and
                // entriesByKey is emptied.
                closeButton.setEnabled(false);
                host.onToggle(false);
                TemplateState.getInstance().uiHandler.sendError("CLOSE");
                TemplateState.getInstance().entriesByKey.clear();
                handler.postDelayed(enableButtonsTask, 600);
            }
        });

        // In mode 3 the adapter's BackgroundImageTask, started with argument 0, does the work.
        // Every other mode converts entriesByName to a JSON array and sends it as a success. The
        // 600 ms re-enable applies in both cases.
        doneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TemplateState templateState1 = TemplateState.getInstance();
                doneIcon.setEnabled(false);
                host.onToggle(false);
                if (templateState1.frameStore.mediaType == 3) {
                    if (adapter != null) {
                        adapter.new BackgroundImageTask((byte) 0).execute();
                    }
                } else {
                    JSONArray selList = MediaListAdapter.toJsonArray(templateState1.entriesByName);

                    TemplateState.getInstance().uiHandler.sendSuccess(selList);
                }
                handler.postDelayed(enableButtonsTask, 600);
            }
        });
        //Click listener on imageBtn
        imageTab.setOnClickListener(new View.OnClickListener() {
            // The image tab lists type 2 and the video tab lists type 1. The tab selection set
            // inside showContents is then set again here.
            @Override
            public void onClick(View v) {
                Log.d(TAG,"ImageTAb");
                showContents(2);
                videoTab.setSelected(false);
                imageTab.setSelected(true);
            }
        });
        //Click listener on VideoBtn
        videoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"VideoTAb");
                showContents(1);
                imageTab.setSelected(false);
                videoTab.setSelected(true);
            }
        });

        return  rootView;
    }

    /**
     * The arguments are the maxima shown as "/N", while the current counts come from frameStore. A
     * vdoCount of -1 hides both video counters. In category "AD" the video counter shows
     * lastUpdate in whole seconds, so 12500 becomes 12500/1000 = 12 and "12" is displayed.
     */
    public final void updateCounts(int imgCount, int vdoCount) {
        TemplateState templateState = TemplateState.getInstance();
        selImgCount.setText(templateState.frameStore.imageCount + "");
        selImgMaxText.setText("/" + imgCount);
        if (vdoCount == -1) {
            selVdoCount.setVisibility(View.GONE);
            selVdoMaxText.setVisibility(View.GONE);
        } else {
            selVdoCount.setVisibility(View.VISIBLE);
            selVdoMaxText.setVisibility(View.VISIBLE);

            if (templateState.frameStore.category.equals("AD")) {
                long countInSec = templateState.lastUpdate / 1000;
                int number = (int) Math.floor(countInSec);
                selVdoCount.setText(number + "");
            } else {
                selVdoCount.setText(templateState.frameStore.videoCount + "");
            }
            selVdoMaxText.setText("/" + vdoCount);
        }
    }

    /**
     * Configures the header and buttons for the current selection mode, then reloads the grid with
     * media of the given type. An unsupported type changes the header and buttons but leaves the
     * list as it was.
     */
    public final void showContents(int selectedMedia) {
        TemplateState templateState = TemplateState.getInstance();
        // Marks the tab of the listed type. The tab click handlers set both tabs again after
        // this call returns.
        imageTab.setSelected(selectedMedia == 2);
        videoTab.setSelected(selectedMedia != 2);
        dropDownOpen = false;
        // Mode 1 shows close, done, the counters and the gallery header. Mode 2 hides those, shows
        // the drop-down header and enables long-click dragging. Mode 3 shows the background header
        // without the image maximum or video counters. Any other value leaves visibility as it
        // was.
        int selectionMode = templateState.frameStore.mediaType;
        // Cleared first so that only mode 2 ends up with a long-click listener; otherwise one
        // installed for an earlier mode would stay active.
        gridView.setOnItemLongClickListener(null);

        if(selectionMode == 1){
            closeButton.setVisibility(View.VISIBLE);
            doneIcon.setVisibility(View.VISIBLE);
            contentNumLayout.setVisibility(View.VISIBLE);
            galleryHeaderView.setVisibility(View.VISIBLE);
            dropDownHeaderView.setVisibility(View.GONE);
            selImgMaxText.setVisibility(View.VISIBLE);
            headerText.setText(R.string.COM_MY_CONTENT);

            // The image/video tab bar and the video-selected icon appear only for categories "L"
            // and "AD".
            if (templateState.frameStore.category.equals("L") || templateState.frameStore.category.equals("AD")) {
                mediaFilter.setVisibility(View.VISIBLE);
                if (videoSelectedIcon != null) {
                    videoSelectedIcon.setVisibility(View.VISIBLE);
                }
            } else {
                mediaFilter.setVisibility(View.GONE);
                if (videoSelectedIcon != null) {
                    videoSelectedIcon.setVisibility(View.GONE);
                }
            }
        }

        if(selectionMode == 2){
            doneIcon.setVisibility(View.GONE);
            contentNumLayout.setVisibility(View.GONE);
            gridView.setOnItemLongClickListener(new ItemLongClickListener());
            galleryHeaderView.setVisibility(View.GONE);
            dropDownHeaderView.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
            mediaFilter.setVisibility(View.GONE);
        }

        if(selectionMode == 3){
            closeButton.setVisibility(View.VISIBLE);
            doneIcon.setVisibility(View.VISIBLE);
            galleryHeaderView.setVisibility(View.VISIBLE);
            dropDownHeaderView.setVisibility(View.GONE);
            contentNumLayout.setVisibility(View.VISIBLE);
            selImgMaxText.setVisibility(View.GONE);
            headerText.setText(R.string.MIA_SID_ADD_TO_BACKGROUND);
            mediaFilter.setVisibility(View.GONE);
            if (videoSelectedIcon != null) {
                videoSelectedIcon.setVisibility(View.GONE);
            }
            if (selVdoCount != null) {
                selVdoCount.setVisibility(View.GONE);
            }
            if (selVdoMaxText != null) {
                selVdoMaxText.setVisibility(View.GONE);
            }
        }
        int mediaID = getTextIdForMediaType(selectedMedia);
        
        // getTextIdForMediaType doubles as validation: -1 means the type has no label, so nothing
        // is queried.
        if(mediaID == -1){
            Log.e(TAG,"LibraryFragment.showContents:: "+selectedMedia+" media type is not supported");
        }else{
            /* Getting the list from media resources to be displayed in the library fragment*/
           mediaItems=MediaUtils.listMedia(getActivity(),MediaStore.Files.FileColumns.DATE_MODIFIED+" DESC",selectedMedia);
           /*initialize the Adapter*/
           adapter.mediaType=selectedMedia;
           // The list from MediaUtils.listMedia is sorted by DATE_MODIFIED descending, so the
           // newest files come first. All adapter fields are set before notifyDataSetChanged, so
           // the grid redraws with a consistent state.
           adapter.mediaList=mediaItems;
           adapter.selectionMode=selectionMode;
           adapter.isFirstPosition=false;
           
            // Loading a type also closes the filter popup and resets its arrow, matching
            // dropDownOpen=false above.
            arrowIcon.setImageResource(R.drawable.ic_title_arrow_down);
            filterPopup.setVisibility(View.GONE);
            mediaTypeText.setText(mediaID);

            adapter.notifyDataSetChanged();

            FirmwareState firmwarestate = FirmwareState.getInstance();
            // Records the type now listed; onCreate resets this to -1.
            firmwarestate.lastMode = selectedMedia;
            if (adapter.getCount() > 0) {
                gridView.setVisibility(View.VISIBLE);
                noContentsText.setVisibility(View.GONE);
            } else {
                gridView.setVisibility(View.GONE);
                noContentsText.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG,"@ onActivityCreated()");
    }

    /**
     * Maps a media type code to its label: 0 and 5 map to "All", 1 to video, 2 to image, 3 to
     * audio and 4 to document. Any other value logs an error and returns -1.
     */
    private static int getTextIdForMediaType(int selectedMedia){
        int mediaID = -1;
        switch (selectedMedia){
            case 0:
            case 5:
                mediaID = R.string.COM_SID_ALL;
                break;

            case 1:
                mediaID = R.string.COM_SID_VIDEO;
                break;

            case 2:
                mediaID = R.string.COM_TV_SID_IMAGE;
                break;

            case 3:
                mediaID = R.string.COM_SID_AUDIO_KR_KOR;
                break;

            case 4:
                mediaID = R.string.COM_EBD_AGENT_DOCUMENT;
                break;

            default:
                Log.e(TAG,"LibraryFragment.getTextIDForSelectedMediaType:: Unknown type of media = "+selectedMedia);
                break;
        }
        return mediaID;
    }

    /**
     * True only when playerType is 1 and frameStore.orientation equals "9999", ignoring case. The
     * value tested is the orientation field, whatever the local variable is called.
     */
    public static boolean isAdMode(){
        TemplateState templateState = TemplateState.getInstance();
        String strCategory = templateState.frameStore.orientation;
        if(FirmwareState.getInstance().playerType == 1 && strCategory.equalsIgnoreCase("9999"))
            return true;
        else
            return false;
    }

    /**
     * Drag handler whose every event acts on the item at selectedPosition, so a long click must
     * have set that index before the drag starts.
     */
    public final class DragListener implements View.OnDragListener{
        private LibraryFragment m_this;
        public DragListener(){
            m_this = LibraryFragment.this;
        }
        public boolean onDrag(View view, DragEvent dragevent) {
            int dropDrag = dragevent.getAction();
            // Looked up for every action, including entered and exited, so the index must still be
            // valid in the adapter's current list.
            VolleyHelper item = m_this.adapter.mediaList.get(m_this.selectedPosition);
            int framePosX = -1;
            int framePosY = -1;
            String mediaPath = item.mediaPath;
            String mediaType = item.fileType;
            TemplateState templateState = TemplateState.getInstance();
            boolean flag = true;
            switch(dropDrag) {
                // At drag start the frame highlight is reset by sending "-1", except for audio
                // items or when no template plugin is set.
                case DragEvent.ACTION_DRAG_STARTED:
                    Log.d(TAG,"LibraryFragment.m_Drag.onDrag:: Drag event started");
                    if(mediaType.equalsIgnoreCase("audio") || templateState.templatePlugin == null)
                        break;
                    templateState.templatePlugin.sendHighlightResult("-1");
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    if(templateState.frames != null && templateState.templatePlugin != null) {
                        // The same +10 px horizontal offset is used on drop, so the highlighted
                        // frame and the drop point agree.
                        int dp_frameX = (int)dragevent.getX() + 10;
                        int dp_frameY = (int)dragevent.getY();
                        String frameId = frameIdAt(dp_frameX, dp_frameY, mediaType);
                        // frameIdAt returns null while the pointer stays on the same frame, so a
                        // highlight is sent only on changes. No highlight is sent in mode 3 or for
                        // audio.
                        if(frameId != null && (templateState.frameStore.mediaType != 3 && !mediaType.equalsIgnoreCase("audio")))
                        {
                            templateState.templatePlugin.sendHighlightResult(frameId);
                        }
                    }
                    break;
                case DragEvent.ACTION_DROP:
                    try {
                        String imagePath = "";
                        int height = item.height;
                        int width = item.width;

                        // Mode 1 asks canSelectFile whether another file of this type may be
                        // selected. Mode 3 always rejects the drop. Mode 2 keeps flag true until
                        // the later checks.
                        if (templateState.frameStore.mediaType == 1){
                            flag = ThumbnailHelper.canSelectFile(item.fileType,getActivity());
                        }else if(templateState.frameStore.mediaType == 3){
                            flag = false;
                        }

                        // The duration is floored before the range test. With minVideoSec 5 and
                        // maxVideoSec 30, a 4.7 s video becomes 4 and is rejected with a toast,
                        // while 30.9 s becomes 30 and passes. The test applies only to videos in
                        // mode 1 with category "AD".
                        double duration = Math.floor(item.duration);
                        int minVideoSec = templateState.themeLimit.minVideoSec;
                        int maxVideoSec = templateState.themeLimit.maxVideoSec;
                        if ((templateState.frameStore.mediaType == 1) && templateState.frameStore.category.equals("AD") && item.fileType.equalsIgnoreCase("video")) {
                            String tmp = "";
                            if (duration < minVideoSec) {
                                tmp = "Duration is less than " + minVideoSec + "sec.";
                                ToastHelper.showToast(getActivity(), tmp);
                                flag = false;
                            }

                            if (duration > maxVideoSec) {
                                tmp = "Duration is more than " + maxVideoSec + "sec.";
                                ToastHelper.showToast(getActivity(), tmp);
                                flag = false;
                            }
                        }
                        // file dimension check
                        if (flag) {
                            // The dimension check runs only if every earlier check passed.
                            flag = ThumbnailHelper.checkMediaDimensions(getActivity(), item.fileType, item.mediaPath, item.width, item.height);
                        }
                        // From here the accepted drop is described as a JSON object for the
                        // template side.
                        if (flag) {
                            int xcoordinate = (int)dragevent.getX() + 10;
                            int ycoordinate = (int)dragevent.getY();
                            Log.d(TAG,xcoordinate + "Dropped"+ ycoordinate);
                            // A random UUID identifies the drop and, in mode 2, names the
                            // thumbnail file written by createThumbnailStep2.
                            UUID uid = UUID.randomUUID();
                            String uniqueId = uid.toString();
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("fileName", item.fileName);
                                jsonObject.put("isDropDrag", true);
                                jsonObject.put("uniqueId", uniqueId);
                                String extension = ThumbnailHelper.getFileExtension(mediaPath);
                                // If a pre-scaled copy named after mediaId exists, its path and
                                // its decoded size replace the item's. inJustDecodeBounds reads
                                // only the image header, so no pixel memory is allocated.
                                String originalPath = StoragePaths.storageRoot + ".ETabletAuthor/ScaledImage/" + item.mediaId + "." + extension;
                                File scaleImageOriginalFile = new File(originalPath);
                                if (scaleImageOriginalFile.exists()) {

                                    // Get the dimensions of the bitmap
                                    BitmapFactory.Options bmpFacttorybmOptions = new BitmapFactory.Options();
                                    bmpFacttorybmOptions.inJustDecodeBounds = true;
                                    // Decode only the bounds of the image file
                                    BitmapFactory.decodeFile(scaleImageOriginalFile.getAbsolutePath(), bmpFacttorybmOptions);
                                    width = bmpFacttorybmOptions.outWidth;
                                    height = bmpFacttorybmOptions.outHeight;
                                    jsonObject.put("actualPath", scaleImageOriginalFile.getAbsolutePath());
                                } else {
                                    jsonObject.put("actualPath", mediaPath);
                                }
                                // The drop point goes out in dp, the same unit as the frame bounds
                                // used by frameIdAt.
                                jsonObject.put("xCordinate", StorageUtils.pxToDp(xcoordinate, getActivity()));
                                jsonObject.put("yCordinate", StorageUtils.pxToDp(ycoordinate, getActivity()));
                                // The extension overrides the item's type: ppt and pptx become
                                // "office", pdf becomes "pdf", and everything else keeps
                                // mediaType.
                                if (extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx")) {
                                    jsonObject.put("fileType", "office");
                                } else if (extension.equalsIgnoreCase("pdf")) {
                                    jsonObject.put("fileType", "pdf");
                                } else {
                                    jsonObject.put("fileType", mediaType);
                                }
                                Log.d(TAG,"LibraryFragment.m_Drag.onDrag:: strMediaPath = " + mediaPath + ", duration = " + duration);
                                jsonObject.put("duration", (int) duration);
                                // Audio and application items get a bundled placeholder thumbnail
                                // for both thumbPath and imgPath, with width and height sent as 0.
                                if (mediaType.equalsIgnoreCase("audio") || mediaType.equalsIgnoreCase("application")) {
                                    if (mediaType.equalsIgnoreCase("audio")) {
                                        imagePath = ThumbnailHelper.thumbDir + "audio_thumb.png";
                                    } else {
                                        imagePath = ThumbnailHelper.thumbDir + "document_thumb.png";
                                    }
                                    jsonObject.put("thumbPath", imagePath);
                                    jsonObject.put("width", 0);
                                    jsonObject.put("height", 0);
                                    jsonObject.put("imgPath", imagePath);
                                } else {
                                    // Other items use the grid thumbnail and the possibly replaced
                                    // dimensions. Only mode 2 adds imgPath, through
                                    // createThumbnailStep2; other modes send no imgPath key for
                                    // these items.
                                    jsonObject.put("thumbPath", adapter.getThumbPath(selectedPosition));
                                    jsonObject.put("width", width);
                                    jsonObject.put("height", height);
                                    if (templateState.frameStore.mediaType == 2) {
                                        createThumbnailStep2(mediaPath, uniqueId, jsonObject);
                                    }
                                }
                            } catch (JSONException e) {
                                // A JSON failure is only logged, and the partly filled object is
                                // still sent below.
                                Log.e(TAG, "LibraryFragment.m_Drag.onDrag:: JSONException = " + Log.getStackTraceString(e));
                            }
                            // The result is sent only when a callback is registered.
                            // setKeepCallback(true) keeps that callback open so later drops can
                            // report through it too.
                            UiHandler uiHandler = templateState.uiHandler;
                            if (null != uiHandler.callbackContext) {
                                PluginResult result = new PluginResult(PluginResult.Status.OK, jsonObject);
                                result.setKeepCallback(true);
                                uiHandler.callbackContext.sendPluginResult(result);
                            }

                        }
                    } catch (Exception e) {
                       // Any other failure during the drop is logged, and no result is sent when
                       // it happens before the send.
                       Log.e(TAG,e.getMessage()+"");
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    framePosX = (int)dragevent.getX();
                    framePosY = (int)dragevent.getY();
                    Log.d(TAG,"LibraryFragment.m_Drag.onDrag:: "+framePosX + "Drag ended" +framePosY);
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.d(TAG,"Drag event entered into " + view.toString());
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    Log.d(TAG,"Drag event exited from " + view.toString());
                    break;
            }
        // Returning true for every action keeps this listener receiving events for the rest of the
        // drag.
        return true;
        }
    }

    /**
     * Writes a thumbnail named "<uniqueId>.jpeg" into thumbDir and records its path and size in
     * jsonObject. Video extensions use ThumbnailUtils MINI_KIND; other files use
     * ThumbnailHelper.createThumbnail. When no bitmap can be made, imgPath falls back to the
     * bundled video placeholder. PNG sources are compressed as PNG and all others as JPEG, at
     * quality 90.
     */
    private static void createThumbnailStep2(String mediaPath, String uniqueId, JSONObject jsonObject) {
        String mediaExtention = ThumbnailHelper.getFileExtension(mediaPath);
        FileOutputStream fos = null;
        Bitmap bitmap;
        String thumbPath = "";
        try {
            uniqueId = uniqueId + ".jpeg";
            File fl = new File(ThumbnailHelper.thumbDir, uniqueId);
            if (ThumbnailHelper.isVideoExtension(mediaExtention)) {
                bitmap = ThumbnailUtils.createVideoThumbnail(mediaPath, MediaStore.Images.Thumbnails.MINI_KIND);
                if (bitmap == null) {
                    thumbPath = ThumbnailHelper.thumbDir + "video_thumb.png";
                }
            } else {
                bitmap = ThumbnailHelper.createThumbnail(mediaPath, true);
                if (bitmap == null) {
                    thumbPath = ThumbnailHelper.thumbDir + "video_thumb.png";
                }
            }
            if (bitmap != null) {
                fos = new FileOutputStream(fl);
                if (mediaExtention.equalsIgnoreCase("png") || mediaExtention.equals("PNG")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                }
                // The size is read before recycle frees the bitmap. imgPath is added only after
                // the stream is flushed and closed, so an exception during writing leaves imgPath
                // unset.
                jsonObject.put("imgPathHeight", bitmap.getHeight());
                jsonObject.put("imgPathWidth", bitmap.getWidth());
                bitmap.recycle();
                fos.flush();
                fos.close();
                fos = null;
                jsonObject.put("imgPath", fl.getAbsolutePath());
            } else {
                jsonObject.put("imgPath", thumbPath);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "LibraryFragment.createThumbnailStep2:: FileNotFoundException = " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "LibraryFragment.createThumbnailStep2:: IOException = " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "LibraryFragment.createThumbnailStep2:: Exception = " + e.getMessage());
        }finally {
            // Closes the stream when an exception skipped the normal close; after a normal close
            // fos has been set to null.
            IoUtils.closeQuietly(fos);
        }
    }

    // Long click listener
    public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

        /**
         * Long-click handler that records the pressed position, checks the item's dimensions and
         * then, depending on the mode, starts a drag that DragListener will handle.
         */
        private LibraryFragment m_this;

        public ItemLongClickListener() {
            m_this = LibraryFragment.this;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            TemplateState templateState = TemplateState.getInstance();
            m_this.selectedPosition = position;
            String mediaPath = m_this.adapter.mediaList.get(m_this.selectedPosition).mediaPath;
            String mediaType = m_this.adapter.mediaList.get(m_this.selectedPosition).fileType;
            int width = m_this.adapter.mediaList.get(m_this.selectedPosition).width;
            int height = m_this.adapter.mediaList.get(m_this.selectedPosition).height;
            // Items that fail the dimension check start no drag and show no toast from this
            // method.
            boolean flag = ThumbnailHelper.checkMediaDimensions(m_this.getActivity(), mediaType, mediaPath, width , height);
            if (flag) {
                // Outside mode 1 the drag always starts, and the library panel is closed and
                // "CLOSE" reported so the drop target is visible. In mode 1 the drag starts only
                // for an item that is not yet in entriesByName and still within the selection
                // limit.
                if (templateState.frameStore.mediaType != 1) {
                    view.startDrag(null, new View.DragShadowBuilder(view), view, 0);
                    m_this.host.onToggle(false);
                    templateState.uiHandler.sendError("CLOSE");
                } else {
                    if (!templateState.entriesByName.containsKey(mediaPath) && ThumbnailHelper.canSelectFile(mediaType, m_this.getActivity())) {
                        view.startDrag(null, new View.DragShadowBuilder(view), view, 0);
                    }
                }
                String msg = "";
                // In mode 1, an item that is already selected gets a toast naming the file instead
                // of a drag.
                if (templateState.frameStore.mediaType == 1 && templateState.entriesByName.containsKey(mediaPath)) {
                    String mediaName = m_this.adapter.mediaList.get(m_this.selectedPosition).fileName;
                    msg = "File " + mediaName + "is" + " already selected.";
                    ToastHelper.showToast(m_this.getActivity(), msg);
                } else if (templateState.frameStore.mediaType != 1) {
                    // The drag started above; this only shows the selection limit's toast.
                    ThumbnailHelper.canSelectFile(m_this.adapter.mediaList.get(m_this.selectedPosition).fileType, m_this.getActivity());
                }
            }

            // Returning false leaves the long click unconsumed, so the grid may still handle it
            // after this listener.
            return false;
        }

    }

    /**
     * Opens or closes the media filter popup. Each opening builds a new DropDownAdapter and
     * chooses which label set it lists.
     */
    public final class MediaTypeToggleListener implements View.OnClickListener {
        private LibraryFragment m_this;
        public MediaTypeToggleListener(){
            m_this = LibraryFragment.this;
        }
        @Override
        public void onClick(View view) {
            // The list is looked up on each click, so it always comes from the current root view.
            ListView mediaTypeListView = (ListView) m_this.rootView.findViewById(R.id.mediaTypeList);
            TemplateState templateState = TemplateState.getInstance();
            // Closing only hides the popup and flips the arrow; the adapter already set on the
            // list stays until the next opening replaces it.
            if (dropDownOpen) {
                dropDownOpen = false;
                arrowIcon.setImageResource(R.drawable.ic_title_arrow_down);
                filterPopup.setVisibility(View.GONE);
            } else {
                dropDownOpen = true;
                arrowIcon.setImageResource(R.drawable.ic_title_arrow_up);
                filterPopup.setVisibility(View.VISIBLE);
                dropDownAdapter = new DropDownAdapter(getActivity());
                String templateMode = templateState.frameStore.category;

                // In category "AD", mode 1 offers All/Video/Image and every other mode offers
                // images only.
                if(templateMode!=null && templateMode.equals("AD")) {  // ad mode
                    if(templateState.frameStore.mediaType == 1) {
                        dropDownAdapter.labels = basicFilterLabels;
                    }
                    else {
                        dropDownAdapter.labels = imageLabels;
                    }
                }
                else if (templateState.frameStore.mediaType == 2) {
                    // In mode 2, players other than type 1 get all five filters. Type 1 gets
                    // All/Video/Image when orientation is "1000" and images only otherwise.
                    if (FirmwareState.getInstance().playerType != 1) {
                        dropDownAdapter.labels = fullFilterLabels;
                    } else if (templateState.frameStore.orientation.equalsIgnoreCase("1000")) {
                        dropDownAdapter.labels = basicFilterLabels;
                    } else {
                        dropDownAdapter.labels = imageLabels;
                    }
                }
                else if (templateState.frameStore.mediaType == 1) {
                    // In mode 1, category "L" offers Video/Image unless isAdMode is true, and
                    // every other category offers images only. In mode 3 outside "AD", no labels
                    // are assigned.
                    if (templateState.frameStore.category.equals("L") && !LibraryFragment.isAdMode()) {
                        dropDownAdapter.labels = videoAndImageLabels;
                    } else {
                        dropDownAdapter.labels = imageLabels;
                    }
                }

                mediaTypeListView.setAdapter(dropDownAdapter);

            }

        }
    }
    /**
     * Posted 600 ms after the close or done click to re-enable both buttons; the null checks cover
     * views that were never looked up.
     */
    Runnable enableButtonsTask = new Runnable() {
        public void run() {
            if(doneIcon != null){
                doneIcon.setEnabled(true);
            }
            if(closeButton != null){
                closeButton.setEnabled(true);
            }
        }
    };

}
