/*
 * Lists the phone's saved camera files in three tabs, grouped by a date key cut from each file
 * name, and lets the user share or delete them. The tabs are video, image and a third tab titled
 * lock_library that reads LOCAL_FILE_PATH. onCreate starts initFileThread, which scans the three
 * folders off the UI thread, fills videoList, imageList and localList, and posts message 1;
 * localFileHandler then builds the pager, whose fragments read those same lists. UI changes go
 * through numbered handler messages: 3 and 4 enter and leave select mode, 5 recounts the selection
 * into selectedImgPaths, 6 shares, 7 deletes, 8 toggles select-all, 9 swaps in a rescanned image
 * list, and 10 and 11 open a player. deleteAndNotify removes files from disk, from the visible
 * tab's list and from the download table, and a home-key receiver can end the whole process.
 */
package com.solbetro.roprocam.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.garretro.campalviper.R;
import com.google.android.gms.maps.model.PolylineOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solbetro.roprocam.fragment.AlbumFileFrag;
import com.solbetro.roprocam.util.CoordinateUtil;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.LuLog;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.util.TableDownloadFileInfoUtil;
import com.solbetro.roprocam.util.TableFileTypeUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.util.WiFiUtil;
import com.solbetro.roprocam.view.MyViewPager;
import com.solbetro.roprocam.view.PagerSlidingTabStrip;
import com.solbetro.roprocam.view.TitleBarView;
import com.solbetro.roprocam.view.xToast;
import com.solbetro.roprocam.vo.AlbumDate;
import com.solbetro.roprocam.vo.AlbumItem;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Everything here runs on the main thread except the runnables started with new Thread; those
 * reach the UI only by posting to handler. initFileThread fills the three lists before any adapter
 * holds them.
 */
public class LocalFileActivity extends BaseFragmentActivity {
	private Context context;
	private DisplayMetrics dm;
	private RelativeLayout batchShare_btn;
	private RelativeLayout batchDelete_btn;
	private LinearLayout file_batch_menu;
	/**
	 * Passed to every AlbumFileFrag in MyPagerAdapter, so the fragments post their codes to this
	 * same handler.
	 */
	public localFileHandler handler;
	private MyViewPager pager;
	private PagerSlidingTabStrip tabs;
	private TitleBarView titleBar;
	/**
	 * This list is static, so it outlives the activity instance. Outside select mode, onResume
	 * deletes any paths still in it, so whatever fills it before the screen resumes must want
	 * those files removed.
	 */
	public static ArrayList<String> selectedImgPaths = new ArrayList<>();

	/**
	 * The image fragment keeps this list object, so message 9 refills it in place with clear and
	 * addAll instead of assigning a new list.
	 */
	private ArrayList<AlbumDate> imageList = new ArrayList<>();
	private ArrayList<AlbumDate> videoList = new ArrayList<>();

	/**
	 * Shown while the first scan runs and dismissed by message 1; message 11 also dismisses it.
	 */
	public ProgressDialog dialog;
	public static final int UPDATEDELETENUMBER = 0;

	private AlbumFileFrag videoFrag;
	private AlbumFileFrag imgeFrag;

	/**
	 * When set, the next onResume rescans only the image folder through initImgFileThread and
	 * resets it to false.
	 */
	public static boolean localImgUpdate = false;

	/**
	 * Maps a raw file name to a type string read from the file type table; message 10 uses it to
	 * pick the player.
	 */
	HashMap<String, String> fileTypeMap;
	private ArrayList<AlbumDate> localList = new ArrayList<>();
	private AlbumFileFrag lockFrag;

	/**
	 * Both are set true on entering select mode (message 3) and false on leaving it (message 4).
	 */
	public boolean is_show_all = false;
	public boolean is_select_all = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The pager adapter makes the tab fragments with their lists, so none is restored: the
		// framework would bring them back without those lists.
		super.onCreate(null);
		setContentView(R.layout.activity_localfile);
		// context must be set before initTitleBar, which passes it to ScreenUtil.
		context = LocalFileActivity.this;
		initTitleBar();
		dm = getResources().getDisplayMetrics();
		pager = (MyViewPager) findViewById(R.id.viewpage);
		// There are only three pages, so a limit of 3 keeps every tab's fragment alive and
		// videoFrag, imgeFrag and lockFrag stay usable whichever tab is showing.
		pager.setOffscreenPageLimit(3);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		// The handler is created on the main thread and before the scan starts, because the scan
		// posts message 1 to it.
		handler = new localFileHandler();
		new Thread(new initFileThread()).start();
		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoader.getInstance().init(
				new ImageLoaderConfiguration.Builder(context
						.getApplicationContext()).build());

		file_batch_menu = (LinearLayout) findViewById(R.id.file_batch_menu);
		batchShare_btn = (RelativeLayout) findViewById(R.id.batchDownload_btn);
		batchDelete_btn = (RelativeLayout) findViewById(R.id.batchDelete_btn);
		batchShare_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button with the batchDownload_btn id shares; both buttons only post codes,
				// so the handler does the work.
				handler.sendEmptyMessage(6);
			}
		});
		batchDelete_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(7);
			}
		});

        // For this OEM value the tip is shown here; message 3 hides it and message 4 shows it
        // again for the same value.
        if (Utils.g_current_oem == Utils.g_oem_dashgo) {
			findViewById(R.id.tv_tip_info).setVisibility(View.VISIBLE);
        }

		fileTypeMap = new TableFileTypeUtil(LocalFileActivity.this).query();

		initDialog();
        // ACTION_CLOSE_SYSTEM_DIALOGS arrives when the user presses Home or opens recent apps, and
        // its "reason" extra tells which one.
        mHomeWatcherReceiver = new HomeWatcherReceiver();
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mHomeWatcherReceiver, homeFilter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(mHomeWatcherReceiver, homeFilter);
        }

		// The handler runs on this thread's looper, so message 1 can only be handled after
		// onCreate returns; show therefore always comes before the dismiss in message 1.
		dialog.setMessage(context.getResources().getString(R.string.getfileinformation));
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paths that the photo pager or a player deleted while the screen was away leave the
		// lists now, on return. In select mode the list holds the user's unconfirmed selection.
		if (!curSelectMode && selectedImgPaths.size()>0) {
			deleteAndNotify();
		}
		if(localImgUpdate){
			localImgUpdate = false;
			new Thread(new initImgFileThread()).start();
		}
	}

    protected void onDestroy() {
        super.onDestroy();
        if (mHomeWatcherReceiver != null) {
        	// unregisterReceiver throws IllegalArgumentException for a receiver that is not
        	// registered, so the failure is only logged.
        	try {
				unregisterReceiver(mHomeWatcherReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }

	/**
	 * Builds the three tab lists in one pass over their folders, then removes download-table rows
	 * whose files are gone. Every folder gets the same parsing: strip "_" and "J" from the name,
	 * take the first 8 characters as the date key and characters 8 to 14 as hh:mm:ss.
	 */
	class initFileThread implements Runnable {
		@Override
		public void run() {
			ArrayList<String> file_names = new ArrayList<>();
			// listFiles returns null when the folder is missing or unreadable; each loop is
			// guarded, so that tab simply stays empty.
			File[] imgFiles = (new File(FileUtil.IMAGE_FILE_PATH)).listFiles();
			File[] videoFiles = (new File(FileUtil.VIDEO_FILE_PATH))
					.listFiles();

			File[] localFiles = (new File(FileUtil.LOCAL_FILE_PATH))
					.listFiles();

			Hashtable<String, ArrayList<AlbumItem>> spliceHash = new Hashtable<String, ArrayList<AlbumItem>>();
			ArrayList<String> spliceDateHash = new ArrayList<String>();
			if (videoFiles != null) {
				for (File video_File : videoFiles) {
					if (video_File.isDirectory()) {
						continue;
					}
					// Any name containing ".temp" is deleted from disk and left out of the list.
					if (video_File.getName().contains(".temp")) {
						video_File.delete();
						continue;
					}
					// Raw, unstripped names go into file_names, because the download table stores
					// local names in that form.
					file_names.add(video_File.getName());
					// Example: "11112222_334455J.MP4" becomes "11112222334455.MP4", giving date
					// key "11112222" and time "33:44:55". Every uppercase J goes, so a ".JPG"
					// extension becomes ".PG" in file_name.
					String file_name1 = video_File.getName()
							.replace("_", "").replace("J", "");
					String path = video_File.getAbsolutePath();
					String date="";
					try {
						// A name shorter than 8 characters, such as "abc.MP4", throws here, so the
						// whole stripped name becomes both its date key and its time.
						date = file_name1.substring(0, 8);
					} catch (Exception e) {
						date = file_name1;
					}
					
					// Each new key gets its list once and is also recorded in spliceDateHash,
					// which keeps the keys for sorting later; later files with the same key join
					// that list.
					ArrayList<AlbumItem> albuList = spliceHash.get(date);
					if (albuList == null) {
						albuList = new ArrayList<>();
						spliceHash.put(date, albuList);
						spliceDateHash.add(date);
					}
					AlbumItem item = new AlbumItem();
					String videoTime = "";
					try {
						videoTime = file_name1.substring(8, 10) + ":"
								+ file_name1.substring(10, 12) + ":"
								+ file_name1.substring(12, 14);
					} catch (Exception e) {
						videoTime = file_name1;
					}
					item.setTime(videoTime);
					item.setPath(path);
					item.setFile_name(file_name1);
					item.setFileSize(video_File.length());
					albuList.add(item);
				}
			}
			Hashtable<String, ArrayList<AlbumItem>> spliceHash2 = new Hashtable<String, ArrayList<AlbumItem>>();
			ArrayList<String> spliceDateHash2 = new ArrayList<String>();
			if (imgFiles != null) {
				for (File img_file : imgFiles) {
					if (img_file.isDirectory()) {
						continue;
					}
					if (img_file.getName().contains(".temp")) {
						img_file.delete();
						continue;
					}

					file_names.add(img_file.getName());

					String file_name1 = img_file.getName()
							.replace("_", "").replace("J", "");
					String path = img_file.getAbsolutePath();
					String date="";
					try {
						date = file_name1.substring(0, 8);
					} catch (Exception e) {
						date = file_name1;
					}
					
					ArrayList<AlbumItem> albuList = spliceHash2.get(date);
					if (albuList == null) {
						albuList = new ArrayList<>();
						spliceHash2.put(date, albuList);
						spliceDateHash2.add(date);
					}
					AlbumItem item = new AlbumItem();
					String time = "";
					try {
						time = file_name1.substring(8, 10) + ":"
								+ file_name1.substring(10, 12) + ":"
								+ file_name1.substring(12, 14);
					} catch (Exception e) {
						time = file_name1;
					}
					
					
					item.setTime(time);
					item.setPath(path);
					item.setFile_name(file_name1);
					item.setFileSize(img_file.length());
					albuList.add(item);

				}
			}
			Hashtable<String, ArrayList<AlbumItem>> spliceHash3 = new Hashtable<String, ArrayList<AlbumItem>>();
			ArrayList<String> spliceDateHash3 = new ArrayList<String>();
			if (localFiles != null) {
				// Unlike the video and image loops, this loop has no isDirectory check, so
				// subfolders are listed as items too.
				for (File localFile : localFiles) {
					if (localFile.getName().contains(".temp")) {
						localFile.delete();
						continue;
					}
					file_names.add(localFile.getName());
					String file_name1 = localFile.getName()
							.replace("_", "").replace("J", "");
					String path = localFile.getAbsolutePath();
					String date="";
					try {
						date = file_name1.substring(0, 8);
					} catch (Exception e) {
						date = file_name1;
					}
					
					
					ArrayList<AlbumItem> albuList = spliceHash3.get(date);
					if (albuList == null) {
						albuList = new ArrayList<>();
						spliceHash3.put(date, albuList);
						spliceDateHash3.add(date);
					}
					AlbumItem item = new AlbumItem();
					String time = "";
					try {
						time = file_name1.substring(8, 10) + ":"
								+ file_name1.substring(10, 12) + ":"
								+ file_name1.substring(12, 14);
					} catch (Exception e) {
						time = file_name1;
					}
					item.setTime(time);
					item.setPath(path);
					item.setFile_name(file_name1);
					item.setFileSize(localFile.length());
					albuList.add(item);
				}
			}

			// A row survives only if its localname matches a raw file name found in any of the
			// three folders; otherwise deleteOne drops it.
			TableDownloadFileInfoUtil downloadUtil = new TableDownloadFileInfoUtil(
					context);
			for (SDCardFileEntity sdEntity : downloadUtil.queryDownloadFile()) {
				String localName = sdEntity.getLocalname();
				if (file_names.contains(localName)) {
				} else {
					downloadUtil.deleteOne("localname", localName);
				}
			}
			// Keys sort as strings, then reverse, so equal-width digit keys come newest first:
			// "11112223" before "11112222". A fallback key such as "abc.MP4" sorts among them by
			// plain character order.
			Collections.sort(spliceDateHash);
			Collections.reverse(spliceDateHash);

			for (int i = 0; i < spliceDateHash.size(); i++) {
				String date = spliceDateHash.get(i);
				ArrayList<AlbumItem> albuItems = spliceHash.get(date);
				AlbumDate albumDate = new AlbumDate();
				albumDate.setDate(date);
				albumDate.setAlbumItems(albuItems);
				videoList.add(albumDate);
			}

			Collections.sort(spliceDateHash2);
			Collections.reverse(spliceDateHash2);
			for (int i = 0; i < spliceDateHash2.size(); i++) {
				String date = spliceDateHash2.get(i);
				ArrayList<AlbumItem> albuItems = spliceHash2.get(date);
				AlbumDate albumDate = new AlbumDate();
				albumDate.setDate(date);
				albumDate.setAlbumItems(albuItems);
				imageList.add(albumDate);
			}

			Collections.sort(spliceDateHash3);
			Collections.reverse(spliceDateHash3);
			for (int i = 0; i < spliceDateHash3.size(); i++) {
				String date = spliceDateHash3.get(i);
				ArrayList<AlbumItem> albuItems = spliceHash3.get(date);
				AlbumDate albumDate = new AlbumDate();
				albumDate.setDate(date);
				albumDate.setAlbumItems(albuItems);
				localList.add(albumDate);
			}
			// Message 1 is the only signal that the lists are complete; the adapter is built only
			// then.
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Back can cancel the dialog, but a touch outside it cannot.
	 */
	public void initDialog() {
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while selecting leaves select mode through message 4 instead of closing the screen;
		// any other key goes to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (curSelectMode) {
				handler.sendEmptyMessage(4);
			} else {
				finish();
			}

			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * The default constructor binds to the looper of the thread that creates it, which is the main
	 * thread in onCreate, so every case here may touch views.
	 */
	class localFileHandler extends android.os.Handler {
		public localFileHandler() {
			super();
		}

		public localFileHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Creating the adapter here makes getItem build the fragments with lists that are
			// already full.
			case 1: {
				if (dialog != null) {
					dialog.dismiss();
				}
				pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
				tabs.setViewPager(pager);
				setTabsValue();
			}
				break;

			// Entering select mode locks the pager and the tab clicks, so the visible tab cannot
			// change while a selection exists. The title bar's left button becomes cancel (message
			// 4), and its right button becomes select-all (message 8).
			case 3:// into select mode
				is_select_all = true;
				curSelectMode = true;
				is_show_all = true;
				file_batch_menu.setVisibility(View.VISIBLE);
				findViewById(R.id.tv_tip_info).setVisibility(View.GONE);
				pager.setScrollble(false);
                if (Utils.g_current_oem == Utils.g_oem_dashgo
                        || Utils.g_current_oem == Utils.g_oem_viper
                        || Utils.g_current_oem == Utils.g_oem_neoline) {
					tabs.setTextColor(getResources().getColor(R.color.gray));
                } else {
					tabs.setTextColor(getResources().getColor(
							R.color.tabs_SelectedTextColor));
                }
				tabs.setTabClick(false);
				// Right
				titleBar.removeBtnRightImage();
				titleBar.setBtnRight(R.string.photo_select_all);
				// Left
				titleBar.removeBtnLeftImage();
				titleBar.setBtnLeft(R.string.cancel);
				titleBar.setBtnLeftOnclickListener(new nonelMode());
				titleBar.setBtnRightOnclickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// select all
						handler.sendEmptyMessage(8);
					}
				});
				// Only the visible tab's fragment switches mode; every later case finds the tab
				// again through pager.getCurrentItem().
				int position0 = pager.getCurrentItem();
				if (position0 == 0) {
					videoFrag.setSelectMode();
				} else if (position0 == 1) {
					imgeFrag.setSelectMode();
				} else if (position0 == 2) {
					lockFrag.setSelectMode();
				}

				break;
			// Leaving select mode clears selectedImgPaths first, so onResume will not treat a
			// dropped selection as paths to delete. The title bar gets back its back and select
			// buttons.
			case 4:// cancel select mode
				selectedImgPaths.clear();
				is_select_all = false;
				curSelectMode = false;
				is_show_all = false;
				file_batch_menu.setVisibility(View.GONE);
                if (Utils.g_current_oem == Utils.g_oem_dashgo) {
					findViewById(R.id.tv_tip_info).setVisibility(View.VISIBLE);
                }
				pager.setScrollble(true);
				tabs.setTextColor(getResources().getColor(
						R.color.tabs_unSelectedTextColor));
				tabs.setTabClick(true);

				// Right
				titleBar.setBtnLeft("");
				titleBar.setBtnRightEmpty();
				titleBar.setTitleText(R.string.main_menu_localfile);
				titleBar.setBtnLeftImage(R.mipmap.back_cicle);
				titleBar.setBtnRightImage(R.mipmap.icon_select);
				titleBar.setBtnLeftOnclickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
				titleBar.setBtnRightOnclickListener(new selectMode());
				int position1 = pager.getCurrentItem();
				if (position1 == 0) {
					videoFrag.setNomalMode();
				} else if (position1 == 1) {
					imgeFrag.setNomalMode();
				} else if (position1 == 2) {
					lockFrag.setNomalMode();
				}
				break;
			// Rebuilds selectedImgPaths from scratch from the is_select flags of every item in the
			// visible tab, so the list always matches the fragment's checkboxes.
			case 5:// select a item
				selectedImgPaths.clear();
				ArrayList<AlbumDate> datalist = new ArrayList<>();
				datalist.clear();

				int position2 = pager.getCurrentItem();
				if (position2 == 0) {
					datalist.addAll(videoList);
				} else if (position2 == 1) {
					datalist.addAll(imageList);
				} else if (position2 == 2) {
					datalist.addAll(localList);
				}

				int total = 0;
				int selected = 0;
				for (int i = 0; i < datalist.size(); i++) {
					for (int j = 0; j < datalist.get(i).getAlbumItems().size(); j++) {
						if (datalist.get(i).getAlbumItems().get(j)
								.is_select()) {
							selected++;
							selectedImgPaths.add(datalist.get(i)
									.getAlbumItems().get(j).getPath());
						}
						total++;
					}
				}

				// With 3 of 10 items checked, the title reads "3/10".
				titleBar.setTitleTextStr(selected + "/" + total);

				// An empty tab gives 0 == 0, so selectAll becomes true and the button offers
				// cancel_select.
				if (selected == total) {
					selectAll = true;
					titleBar.setBtnRight(R.string.cancel_select);
				} else {
					selectAll = false;
					titleBar.setBtnRight(R.string.photo_select_all);
				}
				break;
			case 6:// share selected items
				int position3 = pager.getCurrentItem();
				if (position3 == 1) {// img
					if (selectedImgPaths.size() > 0) {
						if (selectedImgPaths.size() == 1) {
							Uri uri;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
										new File(selectedImgPaths.get(0)));
							} else {
								uri = Uri.fromFile(new File(selectedImgPaths.get(0)));
							}
							LuLog.d("share", "uri:" + uri);

							Intent shareIntent = new Intent();
							shareIntent.setAction(Intent.ACTION_SEND);
							shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
							shareIntent.setType("image/*");
							startActivity(Intent.createChooser(shareIntent, "Share To"));
						} else {
							ArrayList<Uri> imageUris = new ArrayList<Uri>();
							for (int i = 0; i < selectedImgPaths.size(); i++) {
								Uri uri;
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
									uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
											new File(selectedImgPaths.get(i)));
								} else {
									uri = Uri.fromFile(new File(selectedImgPaths.get(i)));
								}
								imageUris.add(uri);
							}
							Intent shareIntent = new Intent();
							shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
							shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
							shareIntent.setType("image/*");
							startActivity(Intent.createChooser(shareIntent, "Share To"));
						}
					} else {
						xToast.makeText(context,context.getResources().getString(R.string.unselect_file)).show();
					}

				} else {
					if (selectedImgPaths.size() == 0) {
						xToast.makeText(context,context.getResources().getString(R.string.unselect_file)).show();
					} else if (selectedImgPaths.size() > 1) {
						xToast.makeText(
								context,context.getResources()
										.getString(R.string.video_share)).show();
					} else {
						ArrayList<Uri> imageUris = new ArrayList<Uri>();
						for (int i = 0; i < selectedImgPaths.size(); i++) {
							File file = new File(selectedImgPaths.get(i));
							Uri uri;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								uri = FileProvider.getUriForFile(context,
										context.getPackageName() + ".fileprovider", file);
							} else {
								uri = Uri.fromFile(file);
							}
							imageUris.add(uri);
						}

						// share files
						Intent intent;
						boolean isMulti = imageUris.size() > 1;
						intent = new Intent(isMulti ?
								Intent.ACTION_SEND_MULTIPLE: Intent.ACTION_SEND);
						if (isMulti) {
							intent.setType("*/*");
							intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
						} else {
							intent.setType("*/*");
							intent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
						}
						startActivity(Intent.createChooser(intent, "Share"));
					}

				}
				// Whatever the outcome, including the toasts, the selection is cleared and select
				// mode ends.
				selectedImgPaths.clear();
				handler.sendEmptyMessage(4);
				break;
			// Deletion needs confirmation. The positive button carries the cancel label and does
			// nothing; the negative button carries the confirm label and deletes.
			case 7:
				if (selectedImgPaths.size() > 0) {
					AlertDialog
							.Builder builder = new AlertDialog.Builder(
							context)
							.setMessage(
									context
											.getResources()
											.getString(R.string.confirm_delete_file))
							.setPositiveButton(
									context.getResources().getString(R.string.cancel),
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int whichButton) {

										}
									})
							.setNegativeButton(
									context.getResources().getString(R.string.confirm),
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// deleteAndNotify reads selectedImgPaths, so it must
											// run before message 4, which clears that list.
											deleteAndNotify();
											handler.sendEmptyMessage(4);
										}
									});
					builder.show();
				} else {					
					xToast.makeText(
							context,
							context.getResources().getString(
									R.string.unselect_file)).show();
				}
				break;
			// Flips selectAll and tells only the visible tab's fragment to check or uncheck all of
			// its items.
			case 8:
				int position5 = pager.getCurrentItem();
				if (selectAll) {
					selectAll = false;
					titleBar.setBtnRight(R.string.photo_select_all);
					if (position5 == 0) {
						videoFrag.setSelectCancel();
					} else if (position5 == 1) {
						imgeFrag.setSelectCancel();
					} else if (position5 == 2) {
						lockFrag.setSelectCancel();
					}

				} else {
					selectAll = true;
					titleBar.setBtnRight(R.string.cancel_select);
					if (position5 == 0) {
						videoFrag.setSelectAll();
					} else if (position5 == 1) {
						imgeFrag.setSelectAll();
					} else if (position5 == 2) {
						lockFrag.setSelectAll();
					}
				}
				break;
			// A message with no obj leaves imageList as it is and only refreshes the fragment.
			// initImgFileThread sends one first and then one that carries the rescanned list.
			case 9:
				if (msg.obj != null) {
					imageList.clear();
					imageList.addAll((ArrayList<AlbumDate>) msg.obj);
				}
				if (imgeFrag != null) {
					imgeFrag.notifyUpdate();
				}
				break;
			// Chooses the player from the type recorded for the file: types starting with any of
			// the three listed prefixes open PlayBackActivity_H. Other types, or none, open
			// PlayBackActivity.
			case 10:
				Bundle data10 = msg.getData();
				String vedioPath10 = data10.getString("vedioPath");
				String vedioName10 = data10.getString("vedioName");
				String Filename10 = data10.getString("Filename");

				// 判断版本
				String Filename12 = vedioPath10.substring(
						vedioPath10.lastIndexOf("/")+1);
				String type = fileTypeMap.get(Filename12);
				LuLog.i("TableUtil",Filename12+":"+type);
				if (type != null) {
					if (type.startsWith("HDC300V01") || type.startsWith("HDC400V01") || type.startsWith("HDC200")) {
						Intent intent = new Intent();
						intent.putExtra("vedioPath", vedioPath10);
						intent.putExtra("vedioName", vedioName10);
						intent.putExtra("Filename", Filename12);
						intent.setClass(context, PlayBackActivity_H.class);
						startActivityForResult(intent, 220);
					} else {
						Intent intent = new Intent();
						intent.putExtra("vedioPath", vedioPath10);
						intent.putExtra("vedioName", vedioName10);
						intent.putExtra("Filename", Filename12);
						intent.setClass(context, PlayBackActivity.class);
						startActivityForResult(intent, 220);
					}
				}else {
					Intent intent = new Intent();
					intent.putExtra("vedioPath", vedioPath10);
					intent.putExtra("vedioName", vedioName10);
					intent.putExtra("Filename", Filename12);
					intent.setClass(context, PlayBackActivity.class);
					startActivityForResult(intent, 220);
				}
				break;
			// Sent by checkFileThread. When GPS points were found, arg1 is 1 and PlayBackActivity
			// opens; otherwise arg1 stays 0 and PlayBackActivity_H opens.
			case 11:// arg1 == 1: track points found
				dialog.dismiss();
				Bundle data11 = msg.getData();
				String vedioPath11 = data11.getString("vedioPath");
				String vedioName11 = data11.getString("vedioName");
				String Filename11 = data11.getString("Filename");
				if (msg.arg1 == 1) {
					Intent intent = new Intent();
					intent.putExtra("vedioPath", vedioPath11);
					intent.putExtra("vedioName", vedioName11);
					intent.putExtra("Filename", Filename11);
					intent.setClass(context, PlayBackActivity.class);
					startActivityForResult(intent, 220);
				} else {
					Intent intent = new Intent();
					intent.putExtra("vedioPath", vedioPath11);
					intent.putExtra("vedioName", vedioName11);
					intent.putExtra("Filename", Filename11);
					intent.setClass(context, PlayBackActivity_H.class);
					startActivityForResult(intent, 220);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Three fixed pages, whose titles are read from resources when the adapter is built: video,
	 * image, then the lock_library page.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private final String[] titles = { context.getResources().getString(R.string.video_library),
                context.getResources().getString(R.string.image_library),
                context.getResources().getString(R.string.lock_library)};

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		/**
		 * Each fragment is built once and kept in a field of the activity, so the handler can call
		 * the same instance the pager shows. The integer argument is 1 for the video and lock tabs
		 * and 0 for the image tab.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fm;
			switch (position) {
			case 0:
				if (videoFrag == null) {
					videoFrag = new AlbumFileFrag(videoList, 1,handler);
				}
				fm = videoFrag;
				return fm;
				case 1:
			if (imgeFrag == null) {
				imgeFrag = new AlbumFileFrag(imageList, 0,handler);
			}
			fm = imgeFrag;
			return fm;
			case 2:
			if (lockFrag == null) {
				lockFrag = new AlbumFileFrag(localList, 1,handler);
			}
			fm = lockFrag;
			return fm;

			default:
			return null;
		}
	}}

	/**
	 * True only between messages 3 and 4. onResume and the back key both read it.
	 */
	private boolean curSelectMode = false;
	
	/**
	 * Tracks whether the visible tab is fully checked. Message 5 sets it from the counts, and
	 * message 8 flips it.
	 */
	private boolean selectAll = false;
	
	/**
	 * Sizes are converted with the screen metrics. At a density of 2.0, the 1dp underline is 2px
	 * and the 2dp indicator is 4px; at a scaledDensity of 2.0, the 16sp text is 32px.
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		tabs.setDividerColor(Color.TRANSPARENT);
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(getResources().getColor(
				R.color.tabs_SelectedTextColor));
		// 设置选中Tab文字的颜色
		tabs.setSelectedTextColor(getResources().getColor(
				R.color.tabs_SelectedTextColor));
		// 设置Tab标题文字的颜色
		tabs.setTextColor(getResources().getColor(
				R.color.tabs_unSelectedTextColor));
	}

	/**
	 * Sets up the title bar for normal mode: the left button finishes the screen and the right
	 * button enters select mode. Message 4 restores this same setup.
	 */
	public void initTitleBar() {
		titleBar = (TitleBarView) findViewById(R.id.file_title_bar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
		titleBar.setTitleText(R.string.main_menu_localfile);
		titleBar.setBtnLeftImage(R.mipmap.back_cicle);
		titleBar.setBtnRightImage(R.mipmap.icon_select);
		// From KitKat the status bar is translucent, so the title bar is pushed down by the status
		// bar height to stay below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusBarHeight = ScreenUtil.getStatusBarHeight(context);
			titleBar.setTitleTopMaging(statusBarHeight);
		}
		titleBar.setBtnLeftOnclickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setBtnRightOnclickListener(new selectMode());
	}

	/**
	 * Right button listener in normal mode; it only posts message 3.
	 */
	class selectMode implements OnClickListener{

		@Override
		public void onClick(View v) {
			handler.sendEmptyMessage(3);
		}
		
	}
	
	/**
	 * Left button listener in select mode; it only posts message 4, the same as back.
	 */
	class nonelMode implements OnClickListener{

		@Override
		public void onClick(View v) {
			handler.sendEmptyMessage(4);
		}
		
	}

	/**
	 * Deletes every path in selectedImgPaths from disk, then prunes only the visible tab's list
	 * and the download table. Paths that belong to another tab's list leave the disk but stay
	 * listed until the next full scan.
	 */
	public void deleteAndNotify() {
		TableDownloadFileInfoUtil tableUtil = new TableDownloadFileInfoUtil(
				context);
		for (String path : selectedImgPaths) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}

		ArrayList<AlbumDate> datalist = new ArrayList<>();
		datalist.clear();

		// The list is found by the current pager position, so this must run while the tab that
		// made the selection is still showing.
		int position3 = pager.getCurrentItem();
		if (position3 == 0) {
			datalist = videoList;
		} else if (position3 == 1) {
			datalist = imageList;
		} else if (position3 == 2) {
			datalist = localList;
		}

		Iterator<AlbumDate> it = datalist.iterator();
		while (it.hasNext()) {
			AlbumDate albumDate = it.next();
			Iterator<AlbumItem> items = albumDate.getAlbumItems().iterator();
			while (items.hasNext()) {
				AlbumItem item = items.next();
				String path = item.getPath();
				if (selectedImgPaths.contains(path)) {
					// datalist is the tab's own list, so the fragment sees removed items and
					// emptied dates after notifyUpdate. The table keeps the unstripped file name.
					items.remove();
					tableUtil.deleteOne("localname", new File(path).getName());
				}
			}
			if (albumDate.getAlbumItems().size() == 0) {
				it.remove();
			}
		}
		if (position3 == 0) {
			if (videoFrag != null) {
				videoFrag.notifyUpdate();
			}
		} else if (position3 == 1) {
				if (imgeFrag != null) {
					imgeFrag.notifyUpdate();
				}
		} else if (position3 == 2) {
				if (lockFrag != null) {
					lockFrag.notifyUpdate();
				}
		}
		selectedImgPaths.clear();
	}

	/**
	 * Looks for a GPS track next to a video and reports by message 11 whether the track has
	 * points.
	 */
	class checkFileThread implements Runnable {
		private String vedioPath;
		private String vedioName;
		private String Filename;

		public checkFileThread(String vedioPath, String vedioName,
							   String Filename) {
			super();
			this.vedioName = vedioName;
			this.vedioPath = vedioPath;
			this.Filename = Filename;
		}

		@Override
		public void run() {
			// "/x/abc.MP4" gives "abc", so CoordinateUtil is asked for "abc.txt". The path needs a
			// "/" before its last ".", or substring throws.
			Filename = vedioPath.substring(vedioPath.lastIndexOf("/")+1, vedioPath.lastIndexOf("."));
			String gpsFilename = Filename + ".txt";
			PolylineOptions rectOp = CoordinateUtil
					.getPointsFormFile(gpsFilename);
			LuLog.i("gpsFilename", "gpsFilename:" + gpsFilename + ",rectOp:"
					+ rectOp.getPoints().size());
			Message msg = new Message();
			msg.what = 11;
			Bundle data = msg.getData();
			data.putString("vedioName", vedioName);
			data.putString("vedioPath", vedioPath);
			data.putString("Filename", Filename);
			// The player choice rests on arg1 alone: 1 when at least one point was read, otherwise
			// the default 0.
			if (rectOp.getPoints().size() > 0) {
				msg.arg1 = 1;
			} else {
				msg.arg2 = 2;
			}
			handler.sendMessage(msg);
		}
	}

	/**
	 * Rebuilds only the image tab. The rescan fills a list of its own, and message 9 hands it to
	 * the UI thread, which swaps it into imageList, the list the image fragment reads. Length
	 * checks replace the try/catch of the first scan, with the same results.
	 */
	class initImgFileThread implements Runnable {
		@Override
		public void run() {
			ArrayList<AlbumDate> images = new ArrayList<>();
			// This first message carries no obj, so the fragment refreshes against the old
			// imageList before the rescan begins.
			handler.sendEmptyMessage(9);
			File[] imgFiles = (new File(FileUtil.IMAGE_FILE_PATH)).listFiles();
			Hashtable<String, ArrayList<AlbumItem>> spliceHash2 = new Hashtable<String, ArrayList<AlbumItem>>();
			ArrayList<String> spliceDateHash2 = new ArrayList<String>();
			if (imgFiles != null) {
				for (File img_file : imgFiles) {
					// Unlike initFileThread, this loop keeps names containing ".temp" and does not
					// check the download table.
					if (img_file.isDirectory()) {
						continue;
					}
					String file_name1 = img_file.getName()
							.replace("_", "").replace("J", "");
					String path = img_file.getAbsolutePath();
					String date = "";
					if (file_name1.length() > 8) {
						date = file_name1.substring(0, 8);
					} else {
						date = file_name1;
					}
					ArrayList<AlbumItem> albuList = spliceHash2.get(date);
					if (albuList == null) {
						albuList = new ArrayList<>();
						spliceHash2.put(date, albuList);
						spliceDateHash2.add(date);
					}
					AlbumItem item = new AlbumItem();
					String time = "";
					if (file_name1.length() >= 14) {
						time = file_name1.substring(8, 10) + ":"
								+ file_name1.substring(10, 12) + ":"
								+ file_name1.substring(12, 14);
					} else {
						time = file_name1;
					}
					item.setTime(time);
					item.setPath(path);
					item.setFile_name(file_name1);
					item.setFileSize(img_file.length());
					albuList.add(item);

				}
			}

			Collections.sort(spliceDateHash2);
			Collections.reverse(spliceDateHash2);
			for (int i = 0; i < spliceDateHash2.size(); i++) {
				String date = spliceDateHash2.get(i);
				ArrayList<AlbumItem> albuItems = spliceHash2.get(date);
				AlbumDate albumDate = new AlbumDate();
				albumDate.setDate(date);
				albumDate.setAlbumItems(albuItems);
				images.add(albumDate);
			}

			// Reset here as well as in onResume, so an update requested during the rescan is
			// dropped.
			localImgUpdate = false;
			handler.obtainMessage(9, images).sendToTarget();
		}

	}

	/**
	 * Set by a recent-apps press; the next home-key press then only clears it instead of quitting.
	 */
	boolean menuOnClick = false;
	/**
	 * Waits 300 ms, then has SysApplication close all activities and kills this process.
	 */
	class quiteAppThread implements Runnable{

		@Override
		public void run() {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			SysApplication.getInstance().closeAllActivitys();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		
	}
	
    private HomeWatcherReceiver mHomeWatcherReceiver = null;

    /**
     * Reacts only to the close-system-dialogs broadcast and tells a Home press from a recent-apps
     * press by the "reason" extra.
     */
    public class HomeWatcherReceiver extends BroadcastReceiver {
        private final String SYSTEM_DIALOG_REASON_KEY = "reason";
        private final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (TextUtils.equals(SYSTEM_DIALOG_REASON_HOME_KEY, reason)) {
                    // A Home press right after recent apps is skipped once; any other Home press
                    // ends the app.
                    if (menuOnClick) {
                        menuOnClick = false;
                    } else {
						String ssid = WiFiUtil.getConnectedSSID(context);
						if (ssid != null && !"".equals(ssid)) {
							// The first and last characters are dropped before the prefix test. An
							// SSID of length 1 would make the end index smaller than the start,
							// and substring would throw.
							ssid = ssid.substring(1, ssid.length() - 1);
							// When the phone is on a Wi-Fi network whose name starts with one of
							// these four prefixes, it disconnects before the process is killed.
							if (ssid.startsWith("HDC100") || ssid.startsWith("HDC200") ||
									ssid.startsWith("HDC300") || ssid.startsWith("HDC400")
							) {
								WiFiUtil.disconnect(context);
							}
						}
                        new Thread(new quiteAppThread()).start();
                    }
                }
                // Checked separately from the home-key test, so a recent-apps press only arms
                // menuOnClick.
                if (TextUtils.equals(SYSTEM_DIALOG_REASON_RECENT_APPS, reason)) {
                    menuOnClick = true;
                }
            }
        }
    }
}
