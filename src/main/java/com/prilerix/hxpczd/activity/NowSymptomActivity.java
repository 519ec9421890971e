/*
 * Collects a child's current symptoms as twelve present/absent answers plus one of three
 * diagnoses, together with three image galleries, and posts them to the server. Answers are
 * mirrored into the shared info map under server field names, and are prefilled from a
 * PatientInformationBean unless the auto extra is true. Submitting runs a fixed chain through the
 * handler: medical-record images upload, then inspection-result images, then pharmacy images, then
 * submitInfo. Each step fires the next message even when its upload reply is unusable. Bitmap and
 * path lists are shared with ImageAdapter instances, whose path lists decide what each upload
 * sends.
 */
package com.prilerix.hxpczd.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.util.LogUtils;

import com.google.gson.Gson;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.adapter.HorizontalShowImageAdapter;
import com.prilerix.hxpczd.adapter.ImageAdapter;
import com.prilerix.hxpczd.base.BaseActivity;
import com.prilerix.hxpczd.bean.PatientInformationBean;
import com.prilerix.hxpczd.bean.UserInfo;
import com.prilerix.hxpczd.utils.PictureUtil;
import com.prilerix.hxpczd.utils.ToastUtils;
import com.prilerix.hxpczd.view.HorizontalListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class NowSymptomActivity extends BaseActivity {

	/**
	 * Message codes for the handler below. Codes 11 to 13 each mean that one gallery's upload step
	 * has ended, and they move the submit chain on. The numbers matter only in that they differ
	 * from one another and from 14 to 16.
	 */
	private static final int UPLOADMEDICALRECORDIMAGE_OK = 11;
	private static final int UPLOADINSPECTIONRESULTIMAGE_OK = 12;
	private static final int UPLOADPHARMACYIMAGE_OK = 13;
	/**
	 * Codes 14 to 16 are sent by the download threads started in onCreate once every listed image
	 * of one gallery has been fetched, so the handler can refresh that gallery's adapter on the
	 * main thread.
	 */
	private static final int GETMEDICALRECORDIMAGEOK = 14;
	private static final int GETPHARMACYRESULTIMAGEOK = 15;
	private static final int GETINSPECTIONRESULTIMAGEOK = 16;
	/** 咳嗽 */
	private TextView tv_cough;
	/** 喘息 */
	private TextView tv_breathing;
	/** 胸闷 */
	private TextView tv_tightness;
	/** 气急 */
	private TextView tv_dyspnoea;
	/** 夜间症状 */
	private TextView tv_nightsymptom;
	/** 活动受限 */
	private TextView tv_activitylimited;
	/** 鼻塞 */
	private TextView tv_rhinobyon;
	/** 喷嚏 */
	private TextView tv_sneeze;
	/** 流涕、目前诊断 */
	private TextView tv_coryza,tv_disease;
	/** 鼻痒 */
	private TextView tv_rhinocnesmus;
	/** 眼痒 */
	private TextView tv_eyeitch;
	/** 湿疹 */
	private TextView tv_eczema;
	/** 提交信息 */
	private TextView tv_submit_info;
	/**
	 * Three image strips, one per gallery: pharmacy, medical record and inspection result.
	 * initViews gives each its own ImageAdapter, and that adapter's path list is what the upload
	 * steps read when the user submits.
	 */
	private HorizontalListView hlv_pharmacy;
	private HorizontalListView hlv_medical_record;
	private HorizontalListView hlv_inspection_result;
    
	
	/**
	 * Tappable symptom rows. initViews makes each one open the dialog for its own symptom with the
	 * forward animation, and from there the dialogs continue through every later question.
	 */
	private LinearLayout ll_cough,ll_breathing,ll_tightness,ll_dyspnoea,ll_nightsymptom,ll_activitylimited,ll_coryza,ll_rhinobyon,ll_sneeze,
	ll_rhinocnesmus,ll_eyeitch,ll_eczema;
	/**
	 * Row for the diagnosis. Tapping it opens only the last dialog, showFifteenthDialog, which
	 * offers three diagnoses.
	 */
	LinearLayout ll_disease;
									
	/** 咳嗽String */
	private String cough;
	/** 喘息String */
	private String breathing;
	/** 胸闷String */
	private String tightness;
	/** 气急String */
	private String dyspnoea;
	/** 夜间症状String */
	private String nightsymptom;
	/** 活动受限String */
	private String activitylimited;
	/** 鼻塞String */
	private String rhinobyon;
	/** 流涕String */
	private String coryza;
	/** 喷嚏String */
	private String sneeze;
	/** 鼻痒String */
	private String rhinocnesmus;
	/** 眼痒String */
	private String eyeitch;
	/** 湿疹String */
	private String eczema;
	/** 目前诊断String */
	private String disease;
	/**
	 * Location of each medical-record image, kept index for index beside medicalRecordList.
	 * Entries from the server are full loadImg URLs and entries from the picker are local file
	 * paths. The upload step tells the two apart only by the URL prefix.
	 */
	private ArrayList<String> medicalRecordPathList;
	/**
	 * Same pairing as medicalRecordPathList, for the inspection-result gallery and
	 * inspectionResultList.
	 */
	private ArrayList<String> inspectionResultPathList;
	/**
	 * Same pairing as medicalRecordPathList, for the pharmacy gallery and pharmacyResultList.
	 */
	private ArrayList<String> pharmacyResultPathList;
	/**
	 * Request body, assembled field by field under server key names, with "1" or "0" for each
	 * symptom. A LinkedHashMap keeps keys in first-insertion order, so Gson writes them in that
	 * order. Putting a key again replaces its value without moving it.
	 */
	private LinkedHashMap<String, String> info;
	/**
	 * Progress dialog for the submit chain. It is created on the first submit and reused
	 * afterwards. The submitInfo handlers check it for null before dismissing it.
	 */
	private ProgressDialog dialog;
	/**
	 * The "config" preferences file. The update branch of submitInfo reads and writes it when
	 * setting the guide flag.
	 */
	private SharedPreferences prefs;
	/**
	 * Record passed in by the caller when editing. It prefills the form, and its
	 * existingSymptoms_id decides whether submitInfo adds or updates. It is null when the screen
	 * opens without one.
	 */
	private PatientInformationBean bean;
	/**
	 * Value of the "auto" intent extra, false when absent. When true, onCreate prefills nothing
	 * and submitInfo always takes the add branch.
	 */
	private boolean auto;
	/**
	 * Path string returned by uploadImg for the medical-record gallery. It starts as an empty
	 * string and is replaced only when the server answers with result "0", so submitInfo copies it
	 * into picture1 only after a successful upload.
	 */
	private String medicalRecordImages;
	/**
	 * Same role for the inspection-result gallery, copied into picture2.
	 */
	private String inspectionResultImages;
	/**
	 * Same role for the pharmacy gallery, copied into picture3.
	 */
	private String pharmacyImages;
	/**
	 * Decoded bitmaps for the pharmacy gallery. onActivityResult and the download thread append to
	 * it in the same order as pharmacyResultPathList.
	 */
	private List<Bitmap> pharmacyResultList;
	private List<Bitmap> medicalRecordList;
	private List<Bitmap> inspectionResultList;
	/**
	 * Adapters for the three strips. In initViews each is handed its bitmap list, path list and
	 * counter TextView, and AdapterChange is called on it after those lists grow.
	 */
	private ImageAdapter pharmacyAdapter;
	private ImageAdapter medicalRecordAdapter;
	private ImageAdapter inspectionResultAdapter;
	/**
	 * Horizontal preview of the medical-record paths that came with the bean. onCreate sets it up
	 * only when picture1 is non-empty.
	 */
	private RecyclerView rv_record;

	/**
	 * The field initializer runs while the activity is constructed on the main thread, so this
	 * Handler is tied to the main Looper. Messages posted from OkHttp callbacks or from the
	 * download threads therefore run the next upload step or the adapter refresh on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The three upload cases form the submit chain: medical records, then inspection
			// results, then pharmacy, then submitInfo. Each step ends by sending its own code.
			// Dropping a case here would leave the chain stuck with the progress dialog showing.
			case UPLOADMEDICALRECORDIMAGE_OK:
				upLoadInspectionResultImage();
				break;
			case UPLOADINSPECTIONRESULTIMAGE_OK:
				upLoadPharmacyImage();
				break;
			case UPLOADPHARMACYIMAGE_OK:
				submitInfo();
				break;
			// By now the download thread has filled medicalRecordList and medicalRecordPathList.
			// AdapterChange hands both to the adapter so the strip shows them.
			case GETMEDICALRECORDIMAGEOK:
				medicalRecordAdapter.AdapterChange(medicalRecordList,medicalRecordPathList);
				break;
				case GETINSPECTIONRESULTIMAGEOK:
					inspectionResultAdapter.AdapterChange(inspectionResultList,inspectionResultPathList);
					break;
					case GETPHARMACYRESULTIMAGEOK:
						pharmacyAdapter.AdapterChange(pharmacyResultList,pharmacyResultPathList);
						break;
			}
		}
	};
	private ImageView iv_encyclopedia_back;
	private TextView tv_medical_record;
	private TextView tv_result;
	private TextView tv_pharmacy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_now_symptom);
		// Created before any prefill or dialog writes to it. onCreate fills it from the bean right
		// after the views are bound.
		info = new LinkedHashMap<String, String>();
		initViews();
		setSwipeBackEnable(false);
		prefs = this.getSharedPreferences("config", MODE_PRIVATE);
		Intent intent = getIntent();
		// Without the extra this is false, so an ordinary launch tries the prefill branch. It
		// fills the form only when a "bean" extra is present too.
		auto = intent.getBooleanExtra("auto", false);
		if(auto==false){
			bean = (PatientInformationBean) intent.getSerializableExtra("bean");
			if(bean!=null){
				// Each symptom in the bean is an int where -1 means unrecorded, and those are
				// skipped. A value of 1 shows "有" and any other value shows "无". The raw number
				// goes into info as text, so 0 becomes "0" under cough and 1 becomes "1".
				if (bean.getCough()!=-1) {
					tv_cough.setText(bean.getCough()==1?"有":"无");
					info.put("cough", bean.getCough()+"");
				}
				if (bean.getBreathing()!=-1) {
					tv_breathing.setText(bean.getBreathing()==1?"有":"无");
					info.put("breathing", bean.getBreathing()+"");
				}
				if (bean.getStuffy()!=-1) {
					// Chest tightness is stored under the server key stuffy, not under a key named
					// after the field.
					tv_tightness.setText(bean.getStuffy()==1?"有":"无");
					info.put("stuffy", bean.getStuffy()+"");
				}
				if (bean.getBreath()!=-1) {
					tv_dyspnoea.setText(bean.getBreath()==1?"有":"无");
					info.put("breath", bean.getBreath()+"");
				}
				if (bean.getNightDisease()!=-1) {
					tv_nightsymptom.setText(bean.getNightDisease()==1?"有":"无");
					info.put("nightDisease", bean.getNightDisease()+"");
				}
				if (bean.getLimited()!=-1) {
					tv_activitylimited.setText(bean.getLimited()==1?"有":"无");
					info.put("limited", bean.getLimited()+"");
				}
				if (bean.getStuffynose()!=-1) {
					tv_rhinobyon.setText(bean.getStuffynose()==1?"有":"无");
					info.put("stuffynose", bean.getStuffynose()+"");
				}				
				if (bean.getRunnynose()!=-1) {
					tv_coryza.setText(bean.getRunnynose()==1?"有":"无");
					info.put("runnynose", bean.getRunnynose()+"");
				}
				
				if (bean.getNasalItching()!=-1) {
					tv_rhinocnesmus.setText(bean.getNasalItching()==1?"有":"无");
					info.put("nasalItching", bean.getNasalItching()+"");
				}
				if (bean.getEyeItching()!=-1) {
					tv_eyeitch.setText(bean.getEyeItching()==1?"有":"无");
					info.put("eyeItching", bean.getEyeItching()+"");
				}
				if (bean.getEczema()!=-1) {
					tv_eczema.setText(bean.getEczema()==1?"有":"无");
					info.put("eczema", bean.getEczema()+"");
				}
				if (bean.getSneezing()!=-1) {
					tv_sneeze.setText(bean.getSneezing()==1?"有":"无");
					info.put("sneezing", bean.getSneezing()+"");
				}
				// The diagnosis text is put on screen even when null. It reaches info only when it
				// is neither null nor the literal text "null", so a missing diagnosis is not sent
				// as a value.
				tv_disease.setText(bean.getDiagnosisType());
				if (bean.getDiagnosisType()!=null) {
					if(!"null".equals(bean.getDiagnosisType())){
						info.put("diagnosisType", bean.getDiagnosisType());
					}
				}
				// Each picture field is a semicolon-separated list of server paths: picture1 for
				// medical records, picture2 for inspection results and picture3 for pharmacy.
				String picture1 = bean.getPicture1();
				String picture2 = bean.getPicture2();
				String picture3 = bean.getPicture3();
				// A null or empty list shows a zero counter and leaves the key out of info, so the
				// upload step has nothing to clear for it.
				if(picture1==null||picture1.equals("")){
					tv_medical_record.setText("本次就诊病历(0/9)");
				}else{
					// Storing the original list means an untouched gallery still sends its old
					// value if the upload step gets no new path back.
					info.put("picture1",picture1);
					// Example: "a/1.jpg;a/2.jpg" splits into two entries, so stringList has size 2
					// and the counter reads "(2/9)". Only this gallery also gets the RecyclerView
					// preview below.
					final String[] split = picture1.split(";");
					ArrayList<String> stringList = new ArrayList<String>();
					for(int i=0;i<split.length;i++){
						stringList.add(split[i]);
					}
					// The preview adapter gets the bare server paths, while the download thread
					// below builds full loadImg URLs for the image strip.
					HorizontalShowImageAdapter showImageAdapter = new HorizontalShowImageAdapter(NowSymptomActivity.this, stringList);
					LinearLayoutManager manager = new LinearLayoutManager(this);
					manager.setOrientation(LinearLayoutManager.HORIZONTAL);
					rv_record.setLayoutManager(manager);
					rv_record.setAdapter(showImageAdapter);
					tv_medical_record.setText("本次就诊病历("+stringList.size()+"/9)");
					
					
					// Network reads cannot run on the main thread on Android, so a worker thread
					// fetches each image in turn. For every path it appends the bitmap and its
					// full URL at the same index, then posts GETMEDICALRECORDIMAGEOK so the
					// adapter is refreshed on the UI thread. A failed fetch yields null from
					// getImagefromNet, and that null is appended alongside its URL.
					new Thread() {
						public void run() {
							super.run();
							for (int i = 0; i < split.length; i++) {
								// The complete URL, not the bare path, goes into the path list.
								// The upload step later recognises such entries by this prefix and
								// strips it off again to build existPath.
								Bitmap bitmap = getImagefromNet("https://app.example:8043/pczd/appuser/loadImg?path="+split[i]);
								medicalRecordList.add(bitmap);
								medicalRecordPathList.add("https://app.example:8043/pczd/appuser/loadImg?path="+split[i]);
							}
							handler.sendEmptyMessage(GETMEDICALRECORDIMAGEOK);
						}
					}.start();
				}
				if(picture2==null||picture2.equals("")){
					tv_result.setText("检查结果单(0/9)");
				}else{
					info.put("picture2", picture2);
					// Same handling for inspection results: the counter comes from the split
					// length, there is no RecyclerView preview, and a worker thread fills
					// inspectionResultList and inspectionResultPathList before posting
					// GETINSPECTIONRESULTIMAGEOK.
					final String []  split = picture2.split(";");
					tv_result.setText("检查结果单("+split.length+"/9)");
				
					new Thread() {
						public void run() {
							super.run();
							for (int i = 0; i < split.length; i++) {
							Bitmap bitmap = getImagefromNet("https://app.example:8043/pczd/appuser/loadImg?path="+split[i]);
							inspectionResultList.add(bitmap);
							inspectionResultPathList.add("https://app.example:8043/pczd/appuser/loadImg?path="+split[i]);
							}
							handler.sendEmptyMessage(GETINSPECTIONRESULTIMAGEOK);
						}
					}.start();
				}
				if(picture3==null||picture3.equals("")){
					tv_pharmacy.setText("本次用药情况(0/9)");
				}else{
					info.put("picture3",picture3);
					// Same handling for pharmacy images. The worker thread fills
					// pharmacyResultList and pharmacyResultPathList, then posts
					// GETPHARMACYRESULTIMAGEOK.
					final String [] split = picture3.split(";");
					tv_pharmacy.setText("本次用药情况("+split.length+"/9)");
					new Thread() {
						public void run() {
							super.run();
							for (int i = 0; i < split.length; i++) {
							Bitmap bitmap = getImagefromNet("https://app.example:8043/pczd/appuser/loadImg?path="+split[i]);
							pharmacyResultList.add(bitmap);
							pharmacyResultPathList.add("https://app.example:8043/pczd/appuser/loadImg?path="+split[i]);
							}
							handler.sendEmptyMessage(GETPHARMACYRESULTIMAGEOK);
						}
					}.start();
				}
				
			
				
			}
		}
		
	}

	/**
	 * Binds every view, creates the six lists and three adapters before anything can add to them,
	 * and registers all click handlers. onCreate calls it after setContentView, because
	 * findViewById needs the inflated layout, and before the prefill, which writes to these views
	 * and lists.
	 */
	private void initViews() {
		tv_cough = (TextView) findViewById(R.id.tv_cough);
		tv_breathing = (TextView) findViewById(R.id.tv_breathing);
		tv_tightness = (TextView) findViewById(R.id.tv_tightness);
		tv_dyspnoea = (TextView) findViewById(R.id.tv_dyspnoea);
		tv_nightsymptom = (TextView) findViewById(R.id.tv_nightsymptom);
		tv_activitylimited = (TextView) findViewById(R.id.tv_activitylimited);
		tv_rhinobyon = (TextView) findViewById(R.id.tv_rhinobyon);
		tv_sneeze = (TextView) findViewById(R.id.tv_sneeze);
		tv_rhinocnesmus = (TextView) findViewById(R.id.tv_rhinocnesmus);
		tv_eyeitch = (TextView) findViewById(R.id.tv_eyeitch);
		tv_eczema = (TextView) findViewById(R.id.tv_eczema);
		tv_disease = (TextView) findViewById(R.id.tv_disease);
		tv_coryza = (TextView) findViewById(R.id.tv_coryza);
		tv_submit_info = (TextView) findViewById(R.id.tv_submit_info);
		hlv_pharmacy = (HorizontalListView) findViewById(R.id.hlv_pharmacy);
		hlv_medical_record= (HorizontalListView) findViewById(R.id.hlv_medical_record);
		hlv_inspection_result= (HorizontalListView) findViewById(R.id.hlv_inspection_result);
		ll_cough=(LinearLayout) findViewById(R.id.ll_cough);
		ll_breathing=(LinearLayout) findViewById(R.id.ll_breathing);
		ll_tightness=(LinearLayout) findViewById(R.id.ll_tightness);
		ll_dyspnoea=(LinearLayout) findViewById(R.id.ll_dyspnoea);
		ll_nightsymptom=(LinearLayout) findViewById(R.id.ll_nightsymptom);
		ll_activitylimited=(LinearLayout) findViewById(R.id.ll_activitylimited);
		ll_coryza=(LinearLayout) findViewById(R.id.ll_coryza);
		ll_rhinobyon=(LinearLayout) findViewById(R.id.ll_rhinobyon);
		ll_sneeze=(LinearLayout) findViewById(R.id.ll_sneeze);
		ll_rhinocnesmus=(LinearLayout) findViewById(R.id.ll_rhinocnesmus);
		ll_eyeitch=(LinearLayout) findViewById(R.id.ll_eyeitch);
		ll_eczema=(LinearLayout) findViewById(R.id.ll_eczema);
		ll_disease=(LinearLayout) findViewById(R.id.ll_disease);
		iv_encyclopedia_back= (ImageView) findViewById(R.id.iv_encyclopedia_back);
		tv_medical_record= (TextView) findViewById(R.id.tv_medical_record);
		tv_result= (TextView) findViewById(R.id.tv_result);
		tv_pharmacy= (TextView) findViewById(R.id.tv_pharmacy);
		rv_record=(RecyclerView) findViewById(R.id.rv_record);
		
		
		
		/*
		 * 初始化adapter
		 */
		pharmacyResultList = new ArrayList<Bitmap>();
		// The bitmap and path lists must exist before the adapters are built. Each adapter
		// receives its own pair at construction, and again through AdapterChange after they grow.
		medicalRecordList = new ArrayList<Bitmap>();
		inspectionResultList = new ArrayList<Bitmap>();
		medicalRecordPathList = new ArrayList<String>();
		inspectionResultPathList= new ArrayList<String>();
		pharmacyResultPathList = new ArrayList<String>();
		// Besides its bitmap list and path list, each adapter also gets the counter TextView of
		// its own gallery.
		pharmacyAdapter = new ImageAdapter(this, pharmacyResultList,3,pharmacyResultPathList,tv_pharmacy);
		medicalRecordAdapter= new ImageAdapter(this, medicalRecordList,1,medicalRecordPathList,tv_medical_record);
		inspectionResultAdapter= new ImageAdapter(this, inspectionResultList,2,inspectionResultPathList,tv_result);
		// Empty strings, so TextUtils.isEmpty in submitInfo returns true and no picture key is
		// overwritten until an upload returns a path.
		medicalRecordImages= new String();
		inspectionResultImages= new String();
		pharmacyImages= new String();
		hlv_pharmacy.setAdapter(pharmacyAdapter);
		hlv_medical_record.setAdapter(medicalRecordAdapter);
		hlv_inspection_result.setAdapter(inspectionResultAdapter);
		
		/*
		 * 提交按钮
		 */
		tv_submit_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirmation dialog that cannot be dismissed by tapping outside or pressing
				// back; only its two buttons close it.
				final AlertDialog.Builder builder = new AlertDialog.Builder(NowSymptomActivity.this);
				builder.setTitle("提示信息");
				builder.setMessage("确认已核对信息，现在提交吗？");
				builder.setCancelable(false);//设置为不可取消
				builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Starts the submit chain. submitInfo runs only after each of the three
						// upload steps has posted its handler message.
						upLoadmedicalRecordImage();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						builder.create().dismiss();
					}
				});
				builder.show();
			}
		});
		
		/*
		 * 点击事件-》dialog
		 */
		ll_cough.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each symptom row opens its own dialog with type 1, the forward animation. Every
				// dialog's choices open the next one, so tapping a row walks from that symptom
				// through the remaining questions to the diagnosis.
				showFirstDialog(1);
			}
		});
		ll_breathing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSecondDialog(1);
			}
		});
		ll_tightness.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showThirdDialog(1);
			}
		});
		ll_dyspnoea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showFourthDialog(1);
			}
		});
		ll_nightsymptom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showFifthDialog(1);
			}
		});
		ll_activitylimited.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSixthDialog(1);
			}
		});
		ll_coryza.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSeventhDialog(1);
			}
		});
		ll_rhinobyon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showEighthDialog(1);
			}
		});
		ll_sneeze.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showNinthDialog(1);
			}
		});
		ll_rhinocnesmus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTenthDialog(1);
			}
		});
		ll_eyeitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showEleventhDialog(1);
			}
		});
		ll_eczema.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTwelfthDialog(1);
			}
		});
		ll_disease.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The diagnosis row opens the last dialog alone. Choosing there closes it without
				// opening another.
				showFifteenthDialog(1);
			}
		});
		
		iv_encyclopedia_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves the screen. Answers and picked images that were not submitted are not
				// stored anywhere.
				finish();
			}
		});
	}

	/**
	 * Last step of the submit chain, reached from the handler after the pharmacy step. It copies
	 * any newly uploaded picture paths into info, serialises info to JSON and posts it to either
	 * the add or the update endpoint.
	 */
	private void submitInfo() {
		// The add branch runs when auto is set, when no bean was passed, or when the bean has no
		// existingSymptoms_id. Otherwise the record is updated by that id.
		if(auto==true||bean==null||bean.getExistingSymptoms_id()==null){
			// The add request identifies the user by phone; the update branch sends
			// existingSymptoms_id instead.
			info.put("phone", UserInfo.getPhone(NowSymptomActivity.this));
			// Only a non-empty upload result overrides a picture key. Otherwise the key keeps what
			// the prefill stored, or the empty string written by an upload step whose gallery was
			// emptied, or stays absent.
			if(!TextUtils.isEmpty(medicalRecordImages)){
				info.put("picture1", medicalRecordImages);
			}
			if(!TextUtils.isEmpty(inspectionResultImages)){
				info.put("picture2", inspectionResultImages);
			}
			if(!TextUtils.isEmpty(pharmacyImages)){
				info.put("picture3", pharmacyImages);
			}
				
			
			// The whole map travels as one form field named json rather than as separate
			// parameters.
			Gson gson = new Gson();
			String json = gson.toJson(info);
			OkHttpUtils
			.post()
			.url("https://app.example:8043/pczd/appuser/addExistingSymptoms")
			.addParams("json", json)
			.build()
			.execute(new StringCallback() {
				// On a transport failure the user gets a failure toast and the progress dialog
				// closes. The screen stays open so the answers can be submitted again.
				@Override
				public void onError(Call call, Exception e, int id) {
					LogUtils.debug("Error");
					ToastUtils.showShort(NowSymptomActivity.this, "提交失败，请稍后再试。");
					if (dialog != null) {
						dialog.dismiss();
					}
				}
				@Override
				public void onResponse(String response, int id) {
					// The reply is expected to be a JSON object with result and remark. getString
					// throws JSONException when either key is missing, which ends in the catch
					// block with the same failure toast.
					try {
						JSONObject object = new JSONObject(response);
						String result = object.getString("result");
						String remark = object.getString("remark");
						// Only result "0" counts as success. Any other value shows the failure
						// toast and keeps the screen open.
						if (result.equals("0")) {
							// After a successful add, isSetGuide is set to true in the config
							// file. commit writes synchronously before the next line runs.
							SharedPreferences prefs = getSharedPreferences(
									"config", Context.MODE_PRIVATE);
							SharedPreferences.Editor edit = prefs.edit();
							edit.putBoolean("isSetGuide", true);
							edit.commit();
							ToastUtils.showShort(NowSymptomActivity.this, "提交成功");
							// The per-user key is "guide" followed by the phone. An absent key
							// reads as 0, which is not -1, so it becomes 1. A key already at -1 is
							// left alone, and any other value is overwritten with 1.
							if (prefs.getInt("guide"+ UserInfo.getPhone(NowSymptomActivity.this),0)!= -1) {
								prefs.edit()
										.putInt(
												"guide"
														+ UserInfo.getPhone(NowSymptomActivity.this),1).commit();
							}
							// The screen closes only on success. The progress dialog is still
							// dismissed just below.
							finish();
						} else {
							ToastUtils.showShort(NowSymptomActivity.this,"提交失败，请稍后再试。");
						}
						if (dialog != null) {
							dialog.dismiss();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.showShort(NowSymptomActivity.this, "提交失败，请稍后再试。");
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				}
			});	
		}else{
			// Update branch. The record is addressed by the bean's id, which cannot be null here
			// because the add branch took every null case.
			info.put("existingSymptoms_id", bean.getExistingSymptoms_id());
			if(!TextUtils.isEmpty(medicalRecordImages)){
				info.put("picture1", medicalRecordImages);
			}
			if(!TextUtils.isEmpty(inspectionResultImages)){
				info.put("picture2", inspectionResultImages);
			}
			if(!TextUtils.isEmpty(pharmacyImages)){
				info.put("picture3", pharmacyImages);
			}
			Gson gson = new Gson();
			String json = gson.toJson(info);
			// Same form field and reply handling as the add branch, posted to the update endpoint.
			// Unlike the add branch, a successful update does not set isSetGuide.
			OkHttpUtils
			.post()
			.url("https://app.example:8043/pczd/appuser/updateExistingSymptoms")
			.addParams("json", json)
			.build()
			.execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					LogUtils.debug("Error");
					ToastUtils.showShort(NowSymptomActivity.this, "提交失败，请稍后再试。");
					if (dialog != null) {
						dialog.dismiss();
					}
				}
				@Override
				public void onResponse(String response, int id) {
					try {
						JSONObject object = new JSONObject(response);
						String result = object.getString("result");
						String remark = object.getString("remark");
						if (result.equals("0")) {
							ToastUtils.showShort(NowSymptomActivity.this, "提交成功");
							// Uses the prefs field read in onCreate, which points at the same
							// config file that the add branch opens again.
							if (prefs.getInt("guide"+ UserInfo.getPhone(NowSymptomActivity.this),0)!= -1) {
								prefs.edit()
										.putInt(
												"guide"
														+ UserInfo.getPhone(NowSymptomActivity.this),1).commit();
							}
							finish();
						} else {
							ToastUtils.showShort(NowSymptomActivity.this,"提交失败，请稍后再试。");
						}
						if (dialog != null) {
							dialog.dismiss();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.showShort(NowSymptomActivity.this, "提交失败，请稍后再试。");
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				}
			});	
		}
	}

	/**
	 * First step of the submit chain. It shows the progress dialog, then either skips straight to
	 * the next step when the medical-record gallery is empty, or uploads its images and moves on
	 * once the server answers.
	 */
	private void upLoadmedicalRecordImage() {
		// Created on the first submit and reused on later ones. The later steps and submitInfo
		// dismiss this same instance.
		if (dialog == null) {
			dialog = new ProgressDialog(NowSymptomActivity.this);
			dialog.setMessage("正在提交...");
			dialog.show();
		} else {
			dialog.setMessage("正在提交...");
			dialog.show();
		}
		// The adapter's path list decides what is sent. With no images, an existing picture1 is
		// set to "" so submitInfo clears it on the server, and the chain moves on without a
		// request. If picture1 was never set, it stays absent rather than being sent as an empty
		// string.
		if(medicalRecordAdapter.getImagePath().size()==0){
			if(info.containsKey("picture1")){
				info.put("picture1", "");
			}
			handler.sendEmptyMessage(UPLOADMEDICALRECORDIMAGE_OK);
		}else{
			List<String> imagePath = medicalRecordAdapter.getImagePath();
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("phone", UserInfo.getPhone(NowSymptomActivity.this));
			// type tags the gallery for the server: "2" here, "3" for inspection results and "4"
			// for pharmacy.
			map.put("type", "2");
			
			// existPath lists the server images the user kept. Example: kept URLs ending in
			// path=x/1.jpg and path=x/2.jpg give "x/1.jpg;x/2.jpg;", and the trailing semicolon is
			// cut below.
			String existPath="";
			for(int i=0;i<imagePath.size();i++){
				String image = imagePath.get(i);
				if(image.startsWith("https://app.example:8043/pczd/appuser/")){
					String replace = image.replace("https://app.example:8043/pczd/appuser/loadImg?path=", ""); 
					existPath=existPath+replace+";";
				}
			}
			// With no kept server images, existPath is "" and the key is left out. Otherwise the
			// last character, the final semicolon, is removed.
			if(existPath.length()>1){
				existPath= existPath.substring(0,existPath.length()-1);
				map.put("existPath",existPath);
			}
			Gson gson = new Gson();
			String json = gson.toJson(map);
			List<String> list = new ArrayList<String>();
			Map<String, File> maps=new LinkedHashMap<String, File>();
			// Local picks are compressed into a copy named with an "a" prefix in the device camera
			// folder, and that copy is what gets uploaded. The map key is the original file name,
			// so two picks with the same name from different folders end up as one entry.
			for(int i=0;i<imagePath.size();i++){
				String image = imagePath.get(i);
				if(!image.startsWith("https://app.example:8043/pczd/appuser/")){
					File f = new File(image);
					try {
						String newPath = "/storage/emulated/0/DCIM/Camera/a"+f.getName();
						// If compressing one file fails, the error is printed and that file is
						// skipped; the remaining files and the request still go ahead.
						String	newimg = PictureUtil.compressImage(f.getPath() ,newPath,30);
						File file = new File(newimg);
						maps.put(f.getName(),file);
					} catch (Exception e) {
						e.printStackTrace();
					}
				
				} 
			}
			// Multipart request: the JSON description goes in the json field and each compressed
			// file goes under the img field. If every image was already on the server, maps is
			// empty and only the json field, carrying existPath, is sent.
			OkHttpUtils
			.post()
			.url("https://app.example:8043/pczd/appuser/"+"uploadImg")
			.addParams("json",json)//填写图片所属
			.files("img", maps)
			.build()
			.execute(new StringCallback() {
				// A transport failure shows the failure toast, hides the dialog and sends no
				// message, so the inspection, pharmacy and submit steps do not run.
				@Override
				public void onError(Call call, Exception e, int id) {
					LogUtils.debug("Error");
					ToastUtils.showShort(NowSymptomActivity.this, "提交失败，请稍后再试。");
					dialog.dismiss();
				}
				@Override
				public void onResponse(String response, int id) {
					// With result "0" the server's path string is stored for submitInfo. Any other
					// result, or a reply that cannot be parsed, still posts the message, so the
					// chain continues with the old picture1 value.
					try {
						JSONObject object = new JSONObject(response);
						String result = object.getString("result");
						if(result.equals("0")){
							medicalRecordImages= object.getString("path");
						}
						handler.sendEmptyMessage(UPLOADMEDICALRECORDIMAGE_OK);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(UPLOADMEDICALRECORDIMAGE_OK);
					}
				}
			});
			
		}
	}	

	/**
	 * Second step of the chain, started by UPLOADMEDICALRECORDIMAGE_OK. It mirrors the
	 * medical-record step for the inspection gallery, using type "3" and picture2, and relies on
	 * the progress dialog that the first step already showed.
	 */
	private void upLoadInspectionResultImage() {
			if(inspectionResultAdapter.getImagePath().size()==0){
				if(info.containsKey("picture2")){
					info.put("picture2", "");
				}
				handler.sendEmptyMessage(UPLOADINSPECTIONRESULTIMAGE_OK);
			}else{
				List<String> imagePath = inspectionResultAdapter.getImagePath();
				LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
				map.put("phone", UserInfo.getPhone(NowSymptomActivity.this));
				map.put("type", "3");
				String existPath="";
				for(int i=0;i<imagePath.size();i++){
					String image = imagePath.get(i);
					// Server images are recognised by the shared prefix and reduced to their bare
					// path, exactly as in the first step.
					if(image.startsWith("https://app.example:8043/pczd/appuser/")){
						String replace = image.replace("https://app.example:8043/pczd/appuser/loadImg?path=", ""); 
						existPath=existPath+replace+";";
					}
				}
				if(existPath.length()>1){
					existPath= existPath.substring(0,existPath.length()-1);
					map.put("existPath",existPath);
				}
				Gson gson = new Gson();
				String json = gson.toJson(map);
				List<String> list = new ArrayList<String>();
				Map<String, File> maps=new LinkedHashMap<String, File>();
				for(int i=0;i<imagePath.size();i++){
					String image = imagePath.get(i);
					if(!image.startsWith("https://app.example:8043/pczd/appuser/")){
						File f = new File(image);
						try {
							String newPath = "/storage/emulated/0/DCIM/Camera/a"+f.getName();
							String	newimg = PictureUtil.compressImage(f.getPath() ,newPath,30);
							File file = new File(newimg);
							maps.put(f.getName(),file);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					} 
				}
				// Same multipart layout as the first step. The reply's path goes to
				// inspectionResultImages.
				OkHttpUtils
				.post()
				.url("https://app.example:8043/pczd/appuser/"+"uploadImg")
				.addParams("json",json)//填写图片所属
				.files("img", maps)
				.build()
				.execute(new StringCallback() {
					// The chain stops here; no pharmacy upload and no submit follow.
					@Override
					public void onError(Call call, Exception e, int id) {
						ToastUtils.showShort(NowSymptomActivity.this, "提交失败，请稍后再试。");
						dialog.dismiss();
					}
					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject object = new JSONObject(response);
							String result = object.getString("result");
							if(result.equals("0")){
								inspectionResultImages= object.getString("path");
							}
							// Posted whatever the reply contains, parseable or not, and it starts
							// the pharmacy step.
							handler.sendEmptyMessage(UPLOADINSPECTIONRESULTIMAGE_OK);
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(UPLOADINSPECTIONRESULTIMAGE_OK);
						}
					}
				});
				}
			}

	/**
	 * Third step, started by UPLOADINSPECTIONRESULTIMAGE_OK. Same rules as the two earlier steps,
	 * with type "4" and picture3. Its message leads to submitInfo.
	 */
	private void upLoadPharmacyImage() {
		if(pharmacyAdapter.getImagePath().size()==0){
			if(info.containsKey("picture3")){
				info.put("picture3", "");
			}
			handler.sendEmptyMessage(UPLOADPHARMACYIMAGE_OK);
		}else{
			List<String> imagePath = pharmacyAdapter.getImagePath();
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("phone", UserInfo.getPhone(NowSymptomActivity.this));
			map.put("type", "4");
			String existPath="";
			for(int i=0;i<imagePath.size();i++){
				String image = imagePath.get(i);
				if(image.startsWith("https://app.example:8043/pczd/appuser/")){
					String replace = image.replace("https://app.example:8043/pczd/appuser/loadImg?path=", ""); 
					existPath=existPath+replace+";";
				}
			}
			if(existPath.length()>1){
				existPath= existPath.substring(0,existPath.length()-1);
				map.put("existPath",existPath);
			}
			Gson gson = new Gson();
			String json = gson.toJson(map);
			List<String> list = new ArrayList<String>();
			Map<String, File> maps=new LinkedHashMap<String, File>();
			for(int i=0;i<imagePath.size();i++){
				String image = imagePath.get(i);
				if(!image.startsWith("https://app.example:8043/pczd/appuser/")){
					File f = new File(image);
					// The compressed copy uses the same camera-folder name pattern as in the other
					// steps.
					String newPath = "/storage/emulated/0/DCIM/Camera/a"+f.getName();
					try {
							String	newimg = PictureUtil.compressImage(f.getPath() ,newPath,30);
							File file = new File(newimg);
							maps.put(f.getName(),file);
					} catch (Exception e) {
						e.printStackTrace();
					}
			
				} 
			}
			OkHttpUtils
			.post()
			.url("https://app.example:8043/pczd/appuser/"+"uploadImg")
			.addParams("json",json)//填写图片所属
			.files("img", maps)
			.build()
			.execute(new StringCallback() {
				// A failure here ends the chain before submitInfo, so none of the answers are
				// posted.
				@Override
				public void onError(Call call, Exception e, int id) {
					ToastUtils.showShort(NowSymptomActivity.this, "提交失败，请稍后再试。");
					dialog.dismiss();
				}
				@Override
				public void onResponse(String response, int id) {
					try {
						JSONObject object = new JSONObject(response);
						String result = object.getString("result");
						if(result.equals("0")){
							pharmacyImages= object.getString("path");
						}
						// Whatever the reply, this message hands control to submitInfo, which then
						// uses whichever picture paths were stored.
						handler.sendEmptyMessage(UPLOADPHARMACYIMAGE_OK);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(UPLOADPHARMACYIMAGE_OK);
					}
				}
			});
			}
	}
	
/**
 * Receives the picker's result for one of the three galleries, selected by the request code the
 * adapter used. The picked local paths are appended to the path list, and the counter is
 * recomputed from the list's total size. Each picked file is then decoded downscaled through
 * getimage, and the adapter is refreshed. Example: two images already in the gallery plus three
 * picked give "(5/9)".
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	if (requestCode == ImageAdapter.REQUEST_IMAGE1&& resultCode == RESULT_OK) {
		// The picker hands back its selection as a string list under "select_result". Other result
		// codes, or a cancelled pick, leave the gallery unchanged.
		List<String>path = data .getStringArrayListExtra("select_result");
		medicalRecordPathList.addAll(path);
		tv_medical_record.setText("本次就诊病历("+medicalRecordPathList.size()+"/9)");
		for(int i=0;i<path.size();i++){
		 // Bitmaps are appended in the same order as the paths just added, which keeps both lists
		 // index-aligned for the adapter.
		 Bitmap bitmap =	getimage(path.get(i));
		 medicalRecordList.add(bitmap);
		}
		medicalRecordAdapter.AdapterChange(medicalRecordList,medicalRecordPathList);
	}
	// Inspection results: the same steps with REQUEST_IMAGE2, their own lists and tv_result.
	if (requestCode == ImageAdapter.REQUEST_IMAGE2&& resultCode == RESULT_OK) {
		List<String>path = data .getStringArrayListExtra("select_result");
		inspectionResultPathList.addAll(path);
		tv_result.setText("检查结果单("+inspectionResultPathList.size()+"/9)");
		for(int i=0;i<path.size();i++){
		 Bitmap bitmap =	getimage(path.get(i));
		 inspectionResultList.add(bitmap);
		}
		inspectionResultAdapter.AdapterChange(inspectionResultList,inspectionResultPathList);
	}
	// Pharmacy: the same steps with REQUEST_IMAGE3, their own lists and tv_pharmacy.
	if (requestCode == ImageAdapter.REQUEST_IMAGE3&& resultCode == RESULT_OK) {
		List<String>path = data .getStringArrayListExtra("select_result");
		pharmacyResultPathList.addAll(path);
		tv_pharmacy.setText("本次用药情况("+pharmacyResultPathList.size()+"/9)");
		for(int i=0;i<path.size();i++){
		 Bitmap bitmap =	getimage(path.get(i));
		 pharmacyResultList.add(bitmap);
		}
		pharmacyAdapter.AdapterChange(pharmacyResultList,pharmacyResultPathList);
	}
}

/**
 * 目前情况
 */
private void showDialog(){
	// Starts the question sequence at the first dialog, just as tapping the cough row does.
	showFirstDialog(1);
}

/**
 * 咳嗽
 */
private void showFirstDialog(int type){
	// Every yes/no dialog below shares this pattern. It inflates dialog_select_sex_number, where
	// ll_sex_male selects "有" and ll_sex_female selects "无". The choice is written to the screen
	// and to info, then the next question opens. This first dialog has no previous button, so its
	// next button is restyled as the only button.
	View view = View.inflate(this, R.layout.dialog_select_sex_number, null);
	final AlertDialog viewDialog = new AlertDialog.Builder(this,R.style.dialog).create();// 创建一个Dialog
	// The dialog is shown before its content is replaced, so the custom view takes over the window
	// content that an AlertDialog sets up while showing. Clearing FLAG_ALT_FOCUSABLE_IM lets the
	// window interact with the input method.
	viewDialog.show();
	// Not cancelable, so back and outside taps do nothing. Only the close icon or a choice ends
	// it.
	viewDialog.setCancelable(false);
	viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	viewDialog.getWindow().setContentView(view);
	Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
	// The first question has nothing before it, so the previous button is removed and the next
	// button stands alone.
	btn_pre.setVisibility(View.GONE);
	Button btn_next = (Button) view.findViewById(R.id.btn_next);
	btn_next.setTextColor(Color.WHITE);
	TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
	TextView tv_first = (TextView) view.findViewById(R.id.tv_first);
	TextView tv_second = (TextView) view.findViewById(R.id.tv_second);
	tv_title.setText("咳嗽");
	tv_first.setText("有");
	tv_second.setText("无");
	LinearLayout ll_sex_male = (LinearLayout) view.findViewById(R.id.ll_sex_male);
	LinearLayout ll_sex_female = (LinearLayout) view.findViewById(R.id.ll_sex_female);
	ImageView iv_sex_male = (ImageView) view.findViewById(R.id.iv_sex_male);
	ImageView iv_sex_female = (ImageView) view.findViewById(R.id.iv_sex_female);
	iv_sex_male.setVisibility(View.GONE);
	iv_sex_female.setVisibility(View.GONE);
	btn_next.setBackgroundResource(R.drawable.shape_next_only);
	
	
	
	ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
	// type picks the window animation: 1 when the dialog is reached moving forward, and 2 when it
	// is reached through a later dialog's previous button.
	if (type == 1) {
		Window window = viewDialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
	} else if (type == 2) {
		Window window1 = viewDialog.getWindow();
		window1.setWindowAnimations(R.style.dialog2Anim);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window1.getAttributes(); // 获取对话框当前的参数值
	}
	
	// Tapping an option both records and advances. The field, the row text and the cough key are
	// set, this dialog closes, and the breathing dialog opens with the forward animation.
	ll_sex_male.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			cough="有";
			tv_cough.setText(cough);
			info.put("cough", "1");
			viewDialog.dismiss();
			showSecondDialog(1);
		}
	});
	ll_sex_female.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			cough="无";
			tv_cough.setText(cough);
			info.put("cough", "0");
			viewDialog.dismiss();
			showSecondDialog(1);
		}
	});
	// Next works only after an option was tapped in this session, since the field is set nowhere
	// else; otherwise the user sees "请先选择". It repeats the same writes as the option handlers and
	// advances.
	btn_next.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			if ("有".equals(cough) || "无".equals(cough)) {
				tv_cough.setText(cough);
				if("有".equals(cough)){
					info.put("cough", "1");
				}else{
					info.put("cough", "0");
				}
				viewDialog.dismiss();
				showSecondDialog(1);
			} else {
				ToastUtils.showShort(NowSymptomActivity.this, "请先选择");
			}
		}
	});
	// Closing ends the walk here. Answers given in earlier dialogs stay in info and on screen.
	iv_cancel.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			viewDialog.dismiss();
		}
	});
}

/**
 * 喘息
 */
private void showSecondDialog(int type) {
	// Same pattern for breathing, under the key breathing. From this dialog on, the next button is
	// hidden, so moving forward means tapping an option. The previous button reopens the prior
	// question with the backward animation.
	View view = View.inflate(this, R.layout.dialog_select_sex_number, null);
	final AlertDialog viewDialog = new AlertDialog.Builder(this,R.style.dialog).create();// 创建一个Dialog
	viewDialog.show();
	viewDialog.setCancelable(false);
	viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	viewDialog.getWindow().setContentView(view);
	Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
	Button btn_next = (Button) view.findViewById(R.id.btn_next);
	TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
	TextView tv_first = (TextView) view.findViewById(R.id.tv_first);
	TextView tv_second = (TextView) view.findViewById(R.id.tv_second);
	tv_title.setText("喘息");
	tv_first.setText("有");
	tv_second.setText("无");
	LinearLayout ll_sex_male = (LinearLayout) view.findViewById(R.id.ll_sex_male);
	LinearLayout ll_sex_female = (LinearLayout) view.findViewById(R.id.ll_sex_female);
	ImageView iv_sex_male = (ImageView) view.findViewById(R.id.iv_sex_male);
	ImageView iv_sex_female = (ImageView) view.findViewById(R.id.iv_sex_female);
	iv_sex_male.setVisibility(View.GONE);
	iv_sex_female.setVisibility(View.GONE);
	btn_next.setVisibility(View.GONE);
	btn_pre.setTextColor(Color.WHITE);
	btn_pre.setBackgroundResource(R.drawable.shape_next_only);
	ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
	if (type == 1) {
		Window window = viewDialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
	} else if (type == 2) {
		Window window1 = viewDialog.getWindow();
		window1.setWindowAnimations(R.style.dialog2Anim);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window1.getAttributes(); // 获取对话框当前的参数值
	}

	// Choosing records breathing as "1" or "0" and opens the chest-tightness dialog.
	ll_sex_male.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			breathing="有";
			tv_breathing.setText(breathing);
			info.put("breathing", "1");
			viewDialog.dismiss();
			showThirdDialog(1);
		}
	});
	ll_sex_female.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			breathing="无";
			tv_breathing.setText(breathing);
			info.put("breathing", "0");
			viewDialog.dismiss();
			showThirdDialog(1);
		}
	});
	btn_next.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			if ("有".equals(breathing) || "无".equals(breathing)) {
				tv_breathing.setText(breathing);
				if("有".equals(breathing)){
					info.put("breathing", "1");
				}else{
					info.put("breathing", "0");
				}
				viewDialog.dismiss();
				showThirdDialog(1);
			} else {
				ToastUtils.showShort(NowSymptomActivity.this, "请先选择");
			}
		}
	});
	// Goes back to the cough dialog, opened with type 2 so it plays the backward animation.
	btn_pre.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			viewDialog.dismiss();
			showFirstDialog(2);
		}
	});
	iv_cancel.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			viewDialog.dismiss();
		}
	});
}

/**
 * 胸闷
 */
private void showThirdDialog(int type) {
	// Same pattern for chest tightness. Its server key is stuffy.
	View view = View.inflate(this, R.layout.dialog_select_sex_number, null);
	final AlertDialog viewDialog = new AlertDialog.Builder(this,R.style.dialog).create();// 创建一个Dialog
	viewDialog.show();
	viewDialog.setCancelable(false);
	viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	viewDialog.getWindow().setContentView(view);
	Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
	Button btn_next = (Button) view.findViewById(R.id.btn_next);
	TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
	TextView tv_first = (TextView) view.findViewById(R.id.tv_first);
	TextView tv_second = (TextView) view.findViewById(R.id.tv_second);
	tv_title.setText("胸闷");
	tv_first.setText("有");
	tv_second.setText("无");
	LinearLayout ll_sex_male = (LinearLayout) view.findViewById(R.id.ll_sex_male);
	LinearLayout ll_sex_female = (LinearLayout) view.findViewById(R.id.ll_sex_female);
	ImageView iv_sex_male = (ImageView) view.findViewById(R.id.iv_sex_male);
	ImageView iv_sex_female = (ImageView) view.findViewById(R.id.iv_sex_female);
	iv_sex_male.setVisibility(View.GONE);
	iv_sex_female.setVisibility(View.GONE);
	btn_next.setVisibility(View.GONE);
	btn_pre.setTextColor(Color.WHITE);
	btn_pre.setBackgroundResource(R.drawable.shape_next_only);
	ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
	if (type == 1) {
		Window window = viewDialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
	} else if (type == 2) {
		Window window1 = viewDialog.getWindow();
		window1.setWindowAnimations(R.style.dialog2Anim);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window1.getAttributes(); // 获取对话框当前的参数值
	}
	// Writes the key stuffy and moves on to shortness of breath.
	ll_sex_male.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			tightness="有";
			tv_tightness.setText(tightness);
			info.put("stuffy", "1");
			viewDialog.dismiss();
			showFourthDialog(1);
		}
	});
	ll_sex_female.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			tightness="无";
			tv_tightness.setText(tightness);
			info.put("stuffy", "0");
			viewDialog.dismiss();
			showFourthDialog(1);
		}
	});
	btn_next.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			if ("有".equals(tightness) || "无".equals(tightness)) {
				tv_tightness.setText(tightness);
				if("有".equals(tightness)){
					info.put("stuffy", "1");
				}else{
					info.put("stuffy", "0");
				}
				viewDialog.dismiss();
				showFourthDialog(1);
			} else {
				ToastUtils.showShort(NowSymptomActivity.this, "请先选择");
			}
		}
	});
	// Back to breathing, with the backward animation.
	btn_pre.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			viewDialog.dismiss();
			showSecondDialog(2);
		}
	});
	iv_cancel.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			viewDialog.dismiss();
		}
	});
}


/**
 * 气急
 */
private void showFourthDialog(int type) {
	// Same pattern for shortness of breath, stored under the key breath.
	View view = View.inflate(this, R.layout.dialog_select_sex_number, null);
	final AlertDialog viewDialog = new AlertDialog.Builder(this,R.style.dialog).create();// 创建一个Dialog
	viewDialog.show();
	viewDialog.setCancelable(false);
	viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	viewDialog.getWindow().setContentView(view);
	Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
	Button btn_next = (Button) view.findViewById(R.id.btn_next);
	TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
	TextView tv_first = (TextView) view.findViewById(R.id.tv_first);
	TextView tv_second = (TextView) view.findViewById(R.id.tv_second);
	tv_title.setText("气急");
	tv_first.setText("有");
	tv_second.setText("无");
	LinearLayout ll_sex_male = (LinearLayout) view.findViewById(R.id.ll_sex_male);
	LinearLayout ll_sex_female = (LinearLayout) view.findViewById(R.id.ll_sex_female);
	ImageView iv_sex_male = (ImageView) view.findViewById(R.id.iv_sex_male);
	ImageView iv_sex_female = (ImageView) view.findViewById(R.id.iv_sex_female);
	iv_sex_male.setVisibility(View.GONE);
	iv_sex_female.setVisibility(View.GONE);
	btn_next.setVisibility(View.GONE);
	btn_pre.setTextColor(Color.WHITE);
	btn_pre.setBackgroundResource(R.drawable.shape_next_only);
	ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
	if (type == 1) {
		Window window = viewDialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
	} else if (type == 2) {
		Window window1 = viewDialog.getWindow();
		window1.setWindowAnimations(R.style.dialog2Anim);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window1.getAttributes(); // 获取对话框当前的参数值
	}
	// Writes breath and opens the night-symptom dialog.
	ll_sex_male.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			dyspnoea="有";
			tv_dyspnoea.setText(dyspnoea);
			info.put("breath", "1");
			viewDialog.dismiss();
			showFifthDialog(1);
			
		}
	});
	ll_sex_female.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			dyspnoea="无";
			tv_dyspnoea.setText(dyspnoea);
			info.put("breath", "0");
			viewDialog.dismiss();
			showFifthDialog(1);
		}
	});
	btn_next.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			if ("有".equals(dyspnoea) || "无".equals(dyspnoea)) {
				tv_dyspnoea.setText(dyspnoea);
				if("有".equals(dyspnoea)){
					info.put("breath", "1");
				}else{
					info.put("breath", "0");
				}
				viewDialog.dismiss();
				showFifthDialog(1);
			} else {
				ToastUtils.showShort(NowSymptomActivity.this, "请先选择");
			}
		}
	});
	// Back to chest tightness.
	btn_pre.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			viewDialog.dismiss();
			showThirdDialog(2);
		}
	});
	iv_cancel.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			viewDialog.dismiss();
		}
	});
}

/**
 * 夜间症状
 */
private void showFifthDialog(int type) {
	// Same pattern for night symptoms, stored under nightDisease.
	View view = View.inflate(this, R.layout.dialog_select_sex_number, null);
	final AlertDialog viewDialog = new AlertDialog.Builder(this,R.style.dialog).create();// 创建一个Dialog
	viewDialog.show();
	viewDialog.setCancelable(false);
	viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	viewDialog.getWindow().setContentView(view);
	Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
	Button btn_next = (Button) view.findViewById(R.id.btn_next);
	TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
	TextView tv_first = (TextView) view.findViewById(R.id.tv_first);
	TextView tv_second = (TextView) view.findViewById(R.id.tv_second);
	tv_title.setText("夜间症状");
	tv_first.setText("有");
	tv_second.setText("无");
	LinearLayout ll_sex_male = (LinearLayout) view.findViewById(R.id.ll_sex_male);
	LinearLayout ll_sex_female = (LinearLayout) view.findViewById(R.id.ll_sex_female);
	ImageView iv_sex_male = (ImageView) view.findViewById(R.id.iv_sex_male);
	ImageView iv_sex_female = (ImageView) view.findViewById(R.id.iv_sex_female);
	iv_sex_male.setVisibility(View.GONE);
	iv_sex_female.setVisibility(View.GONE);
	btn_next.setVisibility(View.GONE);
	btn_pre.setTextColor(Color.WHITE);
	btn_pre.setBackgroundResource(R.drawable.shape_next_only);
	ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
	if (type == 1) {
		Window window = viewDialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
	} else if (type == 2) {
		Window window1 = viewDialog.getWindow();
		window1.setWindowAnimations(R.style.dialog2Anim);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window1.getAttributes(); // 获取对话框当前的参数值
	}
	// Writes nightDisease and opens the activity-limitation dialog.
	ll_sex_male.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			nightsymptom="有";
			tv_nightsymptom.setText(nightsymptom);
			info.put("nightDisease", "1");
			viewDialog.dismiss();
			showSixthDialog(1);
		}
	});
	ll_sex_female.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			nightsymptom="无";
			tv_nightsymptom.setText(nightsymptom);
			info.put("nightDisease", "0");
			viewDialog.dismiss();
			showSixthDialog(1);
		}
	});
	btn_next.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			if ("有".equals(nightsymptom) || "无".equals(nightsymptom)) {
				tv_nightsymptom.setText(nightsymptom);
				if("有".equals(nightsymptom)){
					info.put("nightDisease", "1");
				}else{
					info.put("nightDisease", "0");
				}
				viewDialog.dismiss();
				showSixthDialog(1);
			} else {
				ToastUtils.showShort(NowSymptomActivity.this, "请先选择");
			}
			
		}
	});
	// Back to shortness of breath.
	btn_pre.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			viewDialog.dismiss();
			showFourthDialog(2);
		}
	});
	iv_cancel.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			viewDialog.dismiss();
		}
	});
}

/**
 * 活动受限
 */
private void showSixthDialog(int type) {
	// Same pattern for limited activity, stored under limited.
	View view = View.inflate(this, R.layout.dialog_select_sex_number, null);
	final AlertDialog viewDialog = new AlertDialog.Builder(this,R.style.dialog).create();// 创建一个Dialog
	viewDialog.show();
	viewDialog.setCancelable(false);
	viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	viewDialog.getWindow().setContentView(view);
	Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
	Button btn_next = (Button) view.findViewById(R.id.btn_next);
	TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
	TextView tv_first = (TextView) view.findViewById(R.id.tv_first);
	TextView tv_second = (TextView) view.findViewById(R.id.tv_second);
	tv_title.setText("活动受限");
	tv_first.setText("有");
	tv_second.setText("无");
	LinearLayout ll_sex_male = (LinearLayout) view.findViewById(R.id.ll_sex_male);
	LinearLayout ll_sex_female = (LinearLayout) view.findViewById(R.id.ll_sex_female);
	ImageView iv_sex_male = (ImageView) view.findViewById(R.id.iv_sex_male);
	ImageView iv_sex_female = (ImageView) view.findViewById(R.id.iv_sex_female);
	iv_sex_male.setVisibility(View.GONE);
	iv_sex_female.setVisibility(View.GONE);
	btn_next.setVisibility(View.GONE);
	btn_pre.setTextColor(Color.WHITE);
	btn_pre.setBackgroundResource(R.drawable.shape_next_only);
	ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
	if (type == 1) {
		Window window = viewDialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
	} else if (type == 2) {
		Window window1 = viewDialog.getWindow();
		window1.setWindowAnimations(R.style.dialog2Anim);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window1.getAttributes(); // 获取对话框当前的参数值
	}
	// Writes limited and opens the runny-nose dialog. In this sequence runny nose comes before
	// stuffy nose, even though onCreate reads stuffy nose first.
	ll_sex_male.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			activitylimited="有";
			tv_activitylimited.setText(activitylimited);
			info.put("limited", "1");
			viewDialog.dismiss();
			showSeventhDialog(1);
		}
	});
	ll_sex_female.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			activitylimited="无";
			tv_activitylimited.setText(activitylimited);
			info.put("limited", "0");
			viewDialog.dismiss();
			showSeventhDialog(1);
		}
	});
	btn_next.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			if ("有".equals(activitylimited) || "无".equals(activitylimited)) {
				tv_activitylimited.setText(activitylimited);
				if("有".equals(activitylimited)){
					info.put("limited", "1");
				}else{
					info.put("limited", "0");
				}
				viewDialog.dismiss();
				showSeventhDialog(1);
			} else {
				ToastUtils.showShort(NowSymptomActivity.this, "请先选择");
			}
			
		}
	});
	// Back to night symptoms.
	btn_pre.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			viewDialog.dismiss();
			showFifthDialog(2);
		}
	});
	iv_cancel.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			viewDialog.dismiss();
		}
	});
}

/**
 * 流涕
 */
private void showSeventhDialog(int type) {
	// Same pattern for runny nose, stored under runnynose.
	View view = View.inflate(this, R.layout.dialog_select_sex_number, null);
	final AlertDialog viewDialog = new AlertDialog.Builder(this,R.style.dialog).create();// 创建一个Dialog
	viewDialog.show();
	viewDialog.setCancelable(false);
	viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	viewDialog.getWindow().setContentView(view);
	Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
	Button btn_next = (Button) view.findViewById(R.id.btn_next);
	TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
	TextView tv_first = (TextView) view.findViewById(R.id.tv_first);
	TextView tv_second = (TextView) view.findViewById(R.id.tv_second);
	tv_title.setText("流涕");
	tv_first.setText("有");
	tv_second.setText("无");
	LinearLayout ll_sex_male = (LinearLayout) view.findViewById(R.id.ll_sex_male);
	LinearLayout ll_sex_female = (LinearLayout) view.findViewById(R.id.ll_sex_female);
	ImageView iv_sex_male = (ImageView) view.findViewById(R.id.iv_sex_male);
	ImageView iv_sex_female = (ImageView) view.findViewById(R.id.iv_sex_female);
	iv_sex_male.setVisibility(View.GONE);
	iv_sex_female.setVisibility(View.GONE);
	btn_next.setVisibility(View.GONE);
	btn_pre.setTextColor(Color.WHITE);
	btn_pre.setBackgroundResource(R.drawable.shape_next_only);
	ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
		if (type == 1) {
		Window window = viewDialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
	} else if (type == 2) {
		Window window1 = viewDialog.getWindow();
		window1.setWindowAnimations(R.style.dialog2Anim);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window1.getAttributes(); // 获取对话框当前的参数值
	}
	// Writes runnynose and opens the stuffy-nose dialog.
	ll_sex_male.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			coryza="有";
			tv_coryza.setText(coryza);
			info.put("runnynose", "1");
			viewDialog.dismiss();
			showEighthDialog(1);
		}
	});
	ll_sex_female.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			coryza="无";
			tv_coryza.setText(coryza);
			info.put("runnynose", "0");
			viewDialog.dismiss();
			showEighthDialog(1);
		}
	});
	btn_next.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			if ("有".equals(coryza) || "无".equals(coryza)) {
				tv_coryza.setText(coryza);
				if("有".equals(coryza)){
					info.put("runnynose", "1");
				}else{
					info.put("runnynose", "0");
				}
				viewDialog.dismiss();
				showEighthDialog(1);
			} else {
				ToastUtils.showShort(NowSymptomActivity.this, "请先选择");
			}
		}
	});
	// Back to limited activity.
	btn_pre.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			viewDialog.dismiss();
			showSixthDialog(2);
		}
	});
	iv_cancel.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			viewDialog.dismiss();
		}
	});
}

/**
 * 鼻塞
 */
private void showEighthDialog(int type) {
	// Same pattern for stuffy nose, stored under stuffynose. Keep this key apart from stuffy,
	// which holds chest tightness.
	View view = View.inflate(this, R.layout.dialog_select_sex_number, null);
	final AlertDialog viewDialog = new AlertDialog.Builder(this,R.style.dialog).create();// 创建一个Dialog
	viewDialog.show();
	viewDialog.setCancelable(false);
	viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	viewDialog.getWindow().setContentView(view);
	Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
	Button btn_next = (Button) view.findViewById(R.id.btn_next);
	TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
	TextView tv_first = (TextView) view.findViewById(R.id.tv_first);
	TextView tv_second = (TextView) view.findViewById(R.id.tv_second);
	tv_title.setText("鼻塞");
	tv_first.setText("有");
	tv_second.setText("无");
	LinearLayout ll_sex_male = (LinearLayout) view.findViewById(R.id.ll_sex_male);
	LinearLayout ll_sex_female = (LinearLayout) view.findViewById(R.id.ll_sex_female);
	ImageView iv_sex_male = (ImageView) view.findViewById(R.id.iv_sex_male);
	ImageView iv_sex_female = (ImageView) view.findViewById(R.id.iv_sex_female);
	iv_sex_male.setVisibility(View.GONE);
	iv_sex_female.setVisibility(View.GONE);
	btn_next.setVisibility(View.GONE);
	btn_pre.setTextColor(Color.WHITE);
	btn_pre.setBackgroundResource(R.drawable.shape_next_only);
	ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
		if (type == 1) {
		Window window = viewDialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
	} else if (type == 2) {
		Window window1 = viewDialog.getWindow();
		window1.setWindowAnimations(R.style.dialog2Anim);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window1.getAttributes(); // 获取对话框当前的参数值
	}
	// Writes stuffynose and opens the sneezing dialog.
	ll_sex_male.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			rhinobyon="有";
			tv_rhinobyon.setText(rhinobyon);
			info.put("stuffynose", "1");
			viewDialog.dismiss();
			showNinthDialog(1);
		}
	});
	ll_sex_female.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			rhinobyon="无";
			tv_rhinobyon.setText(rhinobyon);
			info.put("stuffynose", "0");
			viewDialog.dismiss();
			showNinthDialog(1);
		}
	});
	btn_next.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			if ("有".equals(rhinobyon) || "无".equals(rhinobyon)) {
				tv_rhinobyon.setText(rhinobyon);
				if("有".equals(rhinobyon)){
					info.put("stuffynose", "1");
				}else{
					info.put("stuffynose", "0");
				}
				viewDialog.dismiss();
				showNinthDialog(1);
			} else {
				ToastUtils.showShort(NowSymptomActivity.this, "请先选择");
			}
		}
	});
	// Back to runny nose.
	btn_pre.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			viewDialog.dismiss();
			showSeventhDialog(2);
		}
	});
	iv_cancel.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			viewDialog.dismiss();
		}
	});
}

/**
 * 喷嚏
 */
private void showNinthDialog(int type) {
	// Same pattern for sneezing, stored under sneezing.
	View view = View.inflate(this, R.layout.dialog_select_sex_number, null);
	final AlertDialog viewDialog = new AlertDialog.Builder(this,R.style.dialog).create();// 创建一个Dialog
	viewDialog.show();
	viewDialog.setCancelable(false);
	viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	viewDialog.getWindow().setContentView(view);
	Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
	Button btn_next = (Button) view.findViewById(R.id.btn_next);
	TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
	TextView tv_first = (TextView) view.findViewById(R.id.tv_first);
	TextView tv_second = (TextView) view.findViewById(R.id.tv_second);
	tv_title.setText("喷嚏");
	tv_first.setText("有");
	tv_second.setText("无");
	LinearLayout ll_sex_male = (LinearLayout) view.findViewById(R.id.ll_sex_male);
	LinearLayout ll_sex_female = (LinearLayout) view.findViewById(R.id.ll_sex_female);
	ImageView iv_sex_male = (ImageView) view.findViewById(R.id.iv_sex_male);
	ImageView iv_sex_female = (ImageView) view.findViewById(R.id.iv_sex_female);
	iv_sex_male.setVisibility(View.GONE);
	iv_sex_female.setVisibility(View.GONE);
	btn_next.setVisibility(View.GONE);
	btn_pre.setTextColor(Color.WHITE);
	btn_pre.setBackgroundResource(R.drawable.shape_next_only);
	ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
		if (type == 1) {
		Window window = viewDialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
	} else if (type == 2) {
		Window window1 = viewDialog.getWindow();
		window1.setWindowAnimations(R.style.dialog2Anim);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window1.getAttributes(); // 获取对话框当前的参数值
	}
	// Writes sneezing and opens the itchy-nose dialog.
	ll_sex_male.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			sneeze="有";
			tv_sneeze.setText(sneeze);
			info.put("sneezing", "1");
			viewDialog.dismiss();
			showTenthDialog(1);
		}
	});
	ll_sex_female.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			sneeze="无";
			tv_sneeze.setText(sneeze);
			info.put("sneezing", "0");
			viewDialog.dismiss();
			showTenthDialog(1);
		}
	});
	btn_next.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			if ("有".equals(sneeze) || "无".equals(sneeze)) {
				tv_sneeze.setText(sneeze);
				if("有".equals(sneeze)){
					info.put("sneezing", "1");
				}else{
					info.put("sneezing", "0");
				}
				viewDialog.dismiss();
				showTenthDialog(1);
			} else {
				ToastUtils.showShort(NowSymptomActivity.this, "请先选择");
			}
		}
	});
	// Back to stuffy nose.
	btn_pre.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			viewDialog.dismiss();
			showEighthDialog(2);
		}
	});
	iv_cancel.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			viewDialog.dismiss();
		}
	});
}

/**
 * 鼻痒
 */
private void showTenthDialog(int type) {
	// Same pattern for itchy nose, stored under nasalItching.
	View view = View.inflate(this, R.layout.dialog_select_sex_number, null);
	final AlertDialog viewDialog = new AlertDialog.Builder(this,R.style.dialog).create();// 创建一个Dialog
	viewDialog.show();
	viewDialog.setCancelable(false);
	viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	viewDialog.getWindow().setContentView(view);
	Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
	Button btn_next = (Button) view.findViewById(R.id.btn_next);
	TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
	TextView tv_first = (TextView) view.findViewById(R.id.tv_first);
	TextView tv_second = (TextView) view.findViewById(R.id.tv_second);
	tv_title.setText("鼻痒");
	tv_first.setText("有");
	tv_second.setText("无");
	LinearLayout ll_sex_male = (LinearLayout) view.findViewById(R.id.ll_sex_male);
	LinearLayout ll_sex_female = (LinearLayout) view.findViewById(R.id.ll_sex_female);
	ImageView iv_sex_male = (ImageView) view.findViewById(R.id.iv_sex_male);
	ImageView iv_sex_female = (ImageView) view.findViewById(R.id.iv_sex_female);
	iv_sex_male.setVisibility(View.GONE);
	iv_sex_female.setVisibility(View.GONE);
	btn_next.setVisibility(View.GONE);
	btn_pre.setTextColor(Color.WHITE);
	btn_pre.setBackgroundResource(R.drawable.shape_next_only);
	ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
		if (type == 1) {
		Window window = viewDialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
	} else if (type == 2) {
		Window window1 = viewDialog.getWindow();
		window1.setWindowAnimations(R.style.dialog2Anim);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window1.getAttributes(); // 获取对话框当前的参数值
	}
	// Writes nasalItching and opens the itchy-eyes dialog.
	ll_sex_male.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			rhinocnesmus="有";
			tv_rhinocnesmus.setText(rhinocnesmus);
			info.put("nasalItching", "1");
			viewDialog.dismiss();
			showEleventhDialog(1);
		}
	});
	ll_sex_female.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			rhinocnesmus="无";
			tv_rhinocnesmus.setText(rhinocnesmus);
			info.put("nasalItching", "0");
			viewDialog.dismiss();
			showEleventhDialog(1);
		}
	});
	btn_next.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			if ("有".equals(rhinocnesmus) || "无".equals(rhinocnesmus)) {
				tv_rhinocnesmus.setText(rhinocnesmus);
				if("有".equals(rhinocnesmus)){
					info.put("nasalItching", "1");
				}else{
					info.put("nasalItching", "0");
				}
				viewDialog.dismiss();
				showEleventhDialog(1);
			} else {
				ToastUtils.showShort(NowSymptomActivity.this, "请先选择");
			}
		}
	});
	// Back to sneezing.
	btn_pre.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			viewDialog.dismiss();
			showNinthDialog(2);
		}
	});
	iv_cancel.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			viewDialog.dismiss();
		}
	});
}

/**
 * 眼痒
 */
private void showEleventhDialog(int type) {
	// Same pattern for itchy eyes, stored under eyeItching.
	View view = View.inflate(this, R.layout.dialog_select_sex_number, null);
	final AlertDialog viewDialog = new AlertDialog.Builder(this,R.style.dialog).create();// 创建一个Dialog
	viewDialog.show();
	viewDialog.setCancelable(false);
	viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	viewDialog.getWindow().setContentView(view);
	Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
	Button btn_next = (Button) view.findViewById(R.id.btn_next);
	TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
	TextView tv_first = (TextView) view.findViewById(R.id.tv_first);
	TextView tv_second = (TextView) view.findViewById(R.id.tv_second);
	tv_title.setText("眼痒");
	tv_first.setText("有");
	tv_second.setText("无");
	LinearLayout ll_sex_male = (LinearLayout) view.findViewById(R.id.ll_sex_male);
	LinearLayout ll_sex_female = (LinearLayout) view.findViewById(R.id.ll_sex_female);
	ImageView iv_sex_male = (ImageView) view.findViewById(R.id.iv_sex_male);
	ImageView iv_sex_female = (ImageView) view.findViewById(R.id.iv_sex_female);
	iv_sex_male.setVisibility(View.GONE);
	iv_sex_female.setVisibility(View.GONE);
	btn_next.setVisibility(View.GONE);
	btn_pre.setTextColor(Color.WHITE);
	btn_pre.setBackgroundResource(R.drawable.shape_next_only);
	ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
	if (type == 1) {
		Window window = viewDialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
	} else if (type == 2) {
		Window window1 = viewDialog.getWindow();
		window1.setWindowAnimations(R.style.dialog2Anim);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window1.getAttributes(); // 获取对话框当前的参数值
	}
	// Writes eyeItching and opens the eczema dialog.
	ll_sex_male.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			eyeitch="有";
			tv_eyeitch.setText(eyeitch);
			info.put("eyeItching", "1");
			viewDialog.dismiss();
			showTwelfthDialog(1);
		}
	});
	ll_sex_female.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			eyeitch="无";
			tv_eyeitch.setText(eyeitch);
			info.put("eyeItching", "0");
			viewDialog.dismiss();
			showTwelfthDialog(1);
		}
	});
	btn_next.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			if ("有".equals(eyeitch) || "无".equals(eyeitch)) {
				tv_eyeitch.setText(eyeitch);
				if("有".equals(eyeitch)){
					info.put("eyeItching", "1");
				}else{
					info.put("eyeItching", "0");
				}
				viewDialog.dismiss();
				showTwelfthDialog(1);
			} else {
				ToastUtils.showShort(NowSymptomActivity.this, "请先选择");
			}
		}
	});
	// Back to itchy nose.
	btn_pre.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			viewDialog.dismiss();
			showTenthDialog(2);
		}
	});
	iv_cancel.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			viewDialog.dismiss();
		}
	});
}

/**
 * 湿疹
 */
private void showTwelfthDialog(int type) {
	// Same pattern for eczema, stored under eczema. It is the last yes/no question.
	View view = View.inflate(this, R.layout.dialog_select_sex_number, null);
	final AlertDialog viewDialog = new AlertDialog.Builder(this,R.style.dialog).create();// 创建一个Dialog
	viewDialog.show();
	viewDialog.setCancelable(false);
	viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	viewDialog.getWindow().setContentView(view);
	Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
	Button btn_next = (Button) view.findViewById(R.id.btn_next);
	TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
	TextView tv_first = (TextView) view.findViewById(R.id.tv_first);
	TextView tv_second = (TextView) view.findViewById(R.id.tv_second);
	tv_title.setText("湿疹");
	tv_first.setText("有");
	tv_second.setText("无");
	LinearLayout ll_sex_male = (LinearLayout) view.findViewById(R.id.ll_sex_male);
	LinearLayout ll_sex_female = (LinearLayout) view.findViewById(R.id.ll_sex_female);
	ImageView iv_sex_male = (ImageView) view.findViewById(R.id.iv_sex_male);
	ImageView iv_sex_female = (ImageView) view.findViewById(R.id.iv_sex_female);
	iv_sex_male.setVisibility(View.GONE);
	iv_sex_female.setVisibility(View.GONE);
	btn_next.setVisibility(View.GONE);
	btn_pre.setTextColor(Color.WHITE);
	btn_pre.setBackgroundResource(R.drawable.shape_next_only);
	ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
		if (type == 1) {
		Window window = viewDialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
	} else if (type == 2) {
		Window window1 = viewDialog.getWindow();
		window1.setWindowAnimations(R.style.dialog2Anim);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window1.getAttributes(); // 获取对话框当前的参数值
	}
	// Writes eczema and opens the diagnosis dialog, the end of the sequence.
	ll_sex_male.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			eczema="有";
			tv_eczema.setText(eczema);
			info.put("eczema", "1");
			viewDialog.dismiss();
			showFifteenthDialog(1);
		}
	});
	ll_sex_female.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			eczema="无";
			tv_eczema.setText(eczema);
			info.put("eczema", "0");
			viewDialog.dismiss();
			showFifteenthDialog(1);
		}
	});
	btn_next.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			if ("有".equals(eczema) || "无".equals(eczema)) {
				tv_eczema.setText(eczema);
				if("有".equals(eczema)){
					info.put("eczema", "1");
				}else{
					info.put("eczema", "0");
				}
				viewDialog.dismiss();
				showFifteenthDialog(1);
			} else {
				ToastUtils.showShort(NowSymptomActivity.this, "请先选择");
			}
		}
	});
	// Back to itchy eyes.
	btn_pre.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			viewDialog.dismiss();
			showEleventhDialog(2);
		}
	});
	iv_cancel.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			viewDialog.dismiss();
		}
	});
}

/**
 * 目前符合的诊断
 */
private void showFifteenthDialog(int type) {
	// Last dialog, built on the three-option layout dialog_select_sex_number1, where ll_sex_male,
	// ll_sex_female and ll_sex_female1 hold the three diagnoses. Picking one writes the label
	// itself, not a number, to diagnosisType and closes without opening another dialog.
	View view = View.inflate(this, R.layout.dialog_select_sex_number1, null);
	final AlertDialog viewDialog = new AlertDialog.Builder(this,R.style.dialog).create();// 创建一个Dialog
	viewDialog.show();
	viewDialog.setCancelable(false);
	viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	viewDialog.getWindow().setContentView(view);
	Button btn_pre = (Button) view.findViewById(R.id.btn_pre);
	Button btn_next = (Button) view.findViewById(R.id.btn_next);
	// The next button is relabelled and then hidden, as in every dialog after the first, so a
	// choice is made by tapping an option.
	btn_next.setText("确定");
	TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
	TextView tv_first = (TextView) view.findViewById(R.id.tv_first);
	TextView tv_second = (TextView) view.findViewById(R.id.tv_second);
	TextView tv_second1 = (TextView) view.findViewById(R.id.tv_second1);
	tv_title.setText("孩子目前诊断是");
	tv_first.setText("支气管哮喘");
	tv_second.setText("婴幼儿哮喘");
	tv_second1.setText("慢性咳嗽");
	LinearLayout ll_sex_male = (LinearLayout) view.findViewById(R.id.ll_sex_male);
	LinearLayout ll_sex_female = (LinearLayout) view.findViewById(R.id.ll_sex_female);
	LinearLayout ll_sex_female1 = (LinearLayout) view.findViewById(R.id.ll_sex_female1);
	ImageView iv_sex_male = (ImageView) view.findViewById(R.id.iv_sex_male);
	ImageView iv_sex_female = (ImageView) view.findViewById(R.id.iv_sex_female);
	ImageView iv_sex_female1 = (ImageView) view.findViewById(R.id.iv_sex_female1);
	iv_sex_male.setVisibility(View.GONE);
	iv_sex_female.setVisibility(View.GONE);
	iv_sex_female1.setVisibility(View.GONE);
	btn_next.setVisibility(View.GONE);
	btn_pre.setTextColor(Color.WHITE);
	btn_pre.setBackgroundResource(R.drawable.shape_next_only);
	ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
		if (type == 1) {
		Window window = viewDialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
	} else if (type == 2) {
		Window window1 = viewDialog.getWindow();
		window1.setWindowAnimations(R.style.dialog2Anim);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window1.getAttributes(); // 获取对话框当前的参数值
	}
	// Choosing stores the label text in disease, on screen and under diagnosisType, then ends the
	// sequence.
	ll_sex_male.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			disease="支气管哮喘";
			tv_disease.setText(disease);
			info.put("diagnosisType", disease);
			viewDialog.dismiss();
		}
	});
	ll_sex_female.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			disease="婴幼儿哮喘";
			info.put("diagnosisType", disease);
			tv_disease.setText(disease);
			viewDialog.dismiss();
		}
	});
	ll_sex_female1.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			disease="慢性咳嗽";
			info.put("diagnosisType", disease);
			tv_disease.setText(disease);
			viewDialog.dismiss();
		}
	});
	btn_next.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			// This check shows the label again but writes nothing to info, since the option
			// handlers already did.
			if ("支气管哮喘".equals(disease) || "婴幼儿哮喘".equals(disease)||"慢性咳嗽".equals(disease)) {
				tv_disease.setText(disease);
				viewDialog.dismiss();
			} else {
				ToastUtils.showShort(NowSymptomActivity.this, "请先选择");
			}			
		}
	});
	// Back to eczema, the last yes/no question.
	btn_pre.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			viewDialog.dismiss();
			showTwelfthDialog(2);
		}
	});
	iv_cancel.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			viewDialog.dismiss();
		}
	});
}
/**
 * Decodes a local image downscaled for display. A first pass with inJustDecodeBounds reads only
 * the size; a sample factor is then chosen against an 800 by 480 box, and the image is decoded
 * again and recompressed. Example: a 3000x4000 portrait photo gives 4000/800 = 5, and a 4000x3000
 * landscape one gives 4000/480 = 8.33, truncated to 8. A square image takes neither branch and
 * keeps factor 1. The decoder rounds inSampleSize down to a power of two, so 5 acts as 4.
 */
private Bitmap getimage(String picturePath) {
	BitmapFactory.Options newOpts = new BitmapFactory.Options();
	newOpts.inJustDecodeBounds = true;
	// With inJustDecodeBounds set, the call returns no pixels; it only fills outWidth and
	// outHeight in newOpts.
	Bitmap bitmap = BitmapFactory.decodeFile(picturePath, newOpts);
	newOpts.inJustDecodeBounds = false;
	int w = newOpts.outWidth;
	int h = newOpts.outHeight;
	float hh = 800f;
	float ww = 480f;
	int be = 1;
	// Only the longer side is compared with its limit: width against 480 for landscape, height
	// against 800 for portrait.
	if (w > h && w > ww) {
		be = (int) (newOpts.outWidth / ww);
	} else if (w < h && h > hh) {
		be = (int) (newOpts.outHeight / hh);
	}
	// Keeps the factor at least 1, so the second decode never asks for a zero sample size.
	if (be <= 0) {
		be = 1;
	}
	newOpts.inSampleSize = be;
	// Second decode with the chosen factor. Its result goes through compressImage before being
	// returned.
	Bitmap bitmap1 = BitmapFactory.decodeFile(picturePath, newOpts);
	return compressImage(bitmap1);
}

/**
 * Re-encodes a bitmap as JPEG, lowering quality by 10 at a time until the encoded size is at most
 * 100 KB, then decodes those bytes back. The result has the same dimensions but carries the JPEG
 * loss of the last quality tried.
 */
private Bitmap compressImage(Bitmap image) {
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	int options = 100;
	// Example: if quality 100 gives 250 KB, the loop encodes again at 100, then at 90, 80 and so
	// on. It stops at the first attempt whose size divided by 1024 is 100 or less. Because of
	// integer division, sizes up to 103423 bytes pass.
	while (baos.toByteArray().length / 1024 > 100) {
		baos.reset();
		image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		options -= 10;
	}
	ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
	Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
	return bitmap;
}
/**
 * Fetches an image over HTTP and decodes it with inSampleSize 5, which the decoder rounds down to
 * 4, so each side comes out about a quarter of its size. It blocks on the network, so callers run
 * it on a worker thread. Any exception is printed and null is returned.
 */
public static Bitmap getImagefromNet(String picturePath){
	Bitmap bitmap =null;
	URL url;
	try {
		// The URL string first goes through App.route, and the result of that call is what gets
		// opened.
		url = new URL(com.prilerix.hxpczd.App.route(picturePath));
		HttpURLConnection conn=(HttpURLConnection)url.openConnection();
        InputStream is = conn.getInputStream();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 5;
        // decodeStream returns null when the bytes are not an image, so callers can receive null
        // without any exception.
        bitmap = BitmapFactory.decodeStream(is, null, options);
	} catch (Exception e) {
		e.printStackTrace();
	}
	// Stays null after any failure above, and callers store it as is.
	return bitmap;
}


}
