/*
 * Hosts the photo viewer. onCreate settles ad consent through the User Messaging Platform and then
 * starts the Mobile Ads SDK. It restores the last photo URI, display matrix and mirror flag from
 * the "DataSave" preferences, then chooses which image to load from the launch intent. Each image
 * is loaded by a LoadTask held in loadTask, and starting a new load cancels the one before it.
 * Buttons open the system photo picker or the settings screen, mirror the view, or rotate it by 90
 * degrees. onPause writes the URI, matrix, mirror flag and ad-touch counters back so the next
 * onCreate can restore them.
 */
package jp.gr.java_conf.siranet.photoviewer;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import screen.ScreenInfo;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import tcf.TcString;
import tcf.TcStringDecoder;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    /**
     * Set true in each onCreate and cleared the first time a denial dialog is shown, so a denied
     * storage permission produces at most one dialog.
     */
    private boolean permissionDialogShown;
    private LoadTask loadTask = null;
    private Uri photoUri;
    private RemoteConfig remoteConfig;
    private ConsentInformation consentInfo;

    /**
     * Called by the PickVisualMedia launcher; uri is null when the user leaves the picker without
     * choosing an image.
     */
    private void onPhotoSelected(RelativeLayout noAdArea, Uri uri) {
        if (uri != null) {
            Log.d("PhotoPicker", "Selected URI: " + uri);
            photoUri = uri;
            Log.d("check1", "uri " + photoUri.toString());
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            findViewById(R.id.help).setVisibility(View.GONE);
            PhotoView pv = findViewById(R.id.imageView);
            loadTask = new LoadTask(this, photoUri, pv, noAdArea);
            loadTask.execute();
            // A persistable read grant lets loadState reopen this same URI after the process
            // restarts, not only during this session.
            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            Log.d("PhotoPicker", "No media selected");
        }
    }

    /**
     * Rebuilds a 3x3 matrix from the nine floats stored under tag+"0" to tag+"8". Any key never
     * saved reads as 0, so with nothing saved the result is an all-zero matrix.
     */
    public Matrix loadMatrix(final String tag) {

        SharedPreferences data = getSharedPreferences("DataSave", Context.MODE_PRIVATE);

        float values[] = new float[9];
        for (int i = 0; i < 9; i++) {
            values[i] = data.getFloat(tag + i, 0);
        }

        Matrix m = new Matrix();
        m.setValues(values);
        return m;

    }
    /**
     * Reads the stored TCF consent string from the app's default preferences file and returns how
     * many seconds ago it was created. For example, a string created 90000 seconds ago returns
     * 90000. Below API 26 it returns 0, because java.time.Instant is only available from that
     * level.
     */
    public long getConsentAgeSeconds() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String encodedTcString = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE).getString("IABTCF_TCString", "");
            TcString tcString = TcStringDecoder.decode(encodedTcString);
            Instant consentedAt = tcString.getCreated();
            Instant now = Instant.now();
            return now.getEpochSecond() - consentedAt.getEpochSecond();
        }
        return 0;
    }

    public void loadState() {
        SharedPreferences data = getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        String uriStr = data.getString("mUri", "");
        if ("".equals(uriStr)) {
            photoUri = null;
        } else {
            photoUri = Uri.parse(uriStr);
        }
        settings.setRotate(data.getBoolean("mRotate", false));
    }


    public void initMobileAds() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
                ScreenInfo screenInfo = AppUtils.getScreenInfo(MainActivity.this);
                setupToolbar(MainActivity.this, AppUtils.getString(MainActivity.this, R.string.default_ad_unit_id), screenInfo);
            }
        });
    }
    /**
     * True only when the decoded purpose-consent set contains every one of 1, 2, 7, 9 and 10; a
     * single missing purpose makes it false. Below API 26 it returns true without reading
     * anything.
     */
    public boolean hasAdConsent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String encodedTcString = getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE).getString("IABTCF_TCString", "");
            Log.d("check1", encodedTcString);
            TcString tcString = TcStringDecoder.decode(encodedTcString);
            Log.d("check1", "getVersion:"+tcString.getVersion());
            Log.d("check1", "isServiceSpecific:"+tcString.isServiceSpecific());
            Log.d("check1", "getPurposesConsent:"+tcString.getPurposesConsent());
            Log.d("check1", "contains 1,2,7,9,10:"+tcString.getPurposesConsent().containsAll(new int[]{1, 2, 7, 9, 10}));
            return tcString.getPurposesConsent().containsAll(new int[]{1, 2, 7, 9, 10});
        }
        return true;
    }

    /**
     * Decides when the ad SDK is started. NOT_REQUIRED, UNKNOWN and OBTAINED start it at once.
     * REQUIRED shows the consent form first. Any other status starts nothing.
     */
    public void checkConsent() {
        int consentStatus = consentInfo.getConsentStatus();
        Log.d("check1", "consentStatus " + consentStatus);
        if (consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED ||
            consentStatus == ConsentInformation.ConsentStatus.UNKNOWN ||
             consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
            initMobileAds();
        } else if (consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
            if (consentInfo.isConsentFormAvailable()) {
                UserMessagingPlatform.loadConsentForm(this, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm){
                        // When the form is dismissed, checkConsent runs again to read the updated
                        // status. If the status is still REQUIRED, the form is loaded and shown
                        // again.
                        consentForm.show(MainActivity.this, new ConsentForm.OnConsentFormDismissedListener(){
                            @Override
                            public void onConsentFormDismissed(FormError formError) {
                                if (formError != null) {
                                    Log.d("check1", "onConsentFormDismissed "+ formError.getMessage());
                                }
                                checkConsent();
                            }
                        });
                    }
                }, new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        Log.d("check1", "onConsentFormLoadFailure "+ formError.getMessage());
                        // The ads are started even when the form cannot load, so a form error
                        // never leaves the toolbar without its ad.
                        initMobileAds(); // 失敗しても進む
                    }
                });
            } else {
                Log.d("check1", "not isConsentFormAvailable");
                initMobileAds();
            }
        }

    }

    /**
     * Writes the matrix's nine values under tag+"0" to tag+"8", the same keys loadMatrix reads.
     * apply() stores them asynchronously.
     */
    public void saveMatrix(final String tag, Matrix m) {

        SharedPreferences data = getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        float values[] = new float[9];
        m.getValues(values);
        SharedPreferences.Editor editor = data.edit();
        for (int i = 0; i < 9; i++) {
            editor.putFloat(tag + i, values[i]);
        }
        editor.apply();

    }

    /**
     * mUri is written only when a photo is set, so a null photoUri leaves the previously saved URI
     * in place instead of clearing it.
     */
    public void saveState() {
        SharedPreferences data = getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        if (photoUri != null) {
            editor.putString("mUri", photoUri.toString());
        }
        editor.apply();
    }

    public void openSettings() {
        Intent intent = new Intent(MainActivity.this, SettingActivity.class);
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The remote config is created and fetched before cap is read below.
        remoteConfig = new RemoteConfig(this, "https://config-host.example/config/ump.json"); // リモートから取得
        remoteConfig.fetch();
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInfo = UserMessagingPlatform.getConsentInformation(this);

        SharedPreferences data = getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        // cap is in minutes. The default 1440 becomes 1440*60 = 86400 seconds in the check below.
        int cap = remoteConfig.getInt("cap", 1440); // 毎回リモートから取得する変数名と、データがない場合のデフォルト値を指定

        // consentStatusがOBTAINEDで、hasAdConsentが失敗して、前回の同意時間からcap分経過 -> リセット
        if(consentInfo.getConsentStatus()==ConsentInformation.ConsentStatus.OBTAINED &&
                !hasAdConsent() &&
                getConsentAgeSeconds() >= cap*60L) { // min を sec に変換
            consentInfo.reset();
        }

        // The update runs asynchronously, so checkConsent and the ad start happen after onCreate
        // returns. On failure the error is only logged and initMobileAds is not called.
        consentInfo.requestConsentInfoUpdate(this, params, new ConsentInformation.OnConsentInfoUpdateSuccessListener(){
            @Override
            public void onConsentInfoUpdateSuccess() {
                Log.d("check1", "consentStatus "+ consentInfo.getConsentStatus());
                checkConsent();
            }
        }, new ConsentInformation.OnConsentInfoUpdateFailureListener(){
            @Override
            public void onConsentInfoUpdateFailure(FormError formError) {
                Log.d("check1", "onConsentInfoUpdateFailure "+ formError.getMessage());
            }
        });

        // Runs before the intent branches below, so the "last photo" branch sees the URI saved by
        // the previous session.
        loadState();
        setContentView(R.layout.activity_main);
        CustomRelativeLayout ad = findViewById(R.id.adLayout);
        // Restores the day and count shared by every CustomRelativeLayout. The default day applies
        // when nothing has been saved yet.
        ad.setAdTouchLastDate(data.getString("adTouchLastDate", "20180101"));
        ad.setTouchNum(data.getInt("adTouchNum", 0));
        permissionDialogShown = true;
        List<String> permissions = new ArrayList<>();
        // Storage read permission is only requested up to API 32 (S_V2); newer levels never ask
        // for it here.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        if (permissions.size() > 0) {
            String[] requested = new String[permissions.size()];
            permissions.toArray(requested);
            // Request code 1 is the one onRequestPermissionsResult handles.
            ActivityCompat.requestPermissions(MainActivity.this, requested, 1);
        }

        final RelativeLayout noAdArea = findViewById(R.id.noAd);
        noAdArea.setVisibility(View.GONE);

        Intent intent = getIntent();
        Uri dataUri = intent.getData();
        String actionStr = intent.getAction();
        String mimeType = intent.getType();
        ClipData clip = intent.getClipData();

        // アプリが初めて操作された場合
        if (savedInstanceState == null && dataUri != null) {
            // ギャラリーから開く
            photoUri = dataUri;
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            PhotoView pv = findViewById(R.id.imageView);
            loadTask = new LoadTask(this, photoUri, pv, noAdArea);
            loadTask.execute();
        } else if (savedInstanceState == null && Intent.ACTION_SEND.equals(actionStr) && mimeType != null && mimeType.startsWith("image/") && clip != null) {
            // インテントから開く
            AppUtils.hideSystemUi(MainActivity.this);
            findViewById(R.id.adInParent).setVisibility(View.GONE);
            findViewById(R.id.adLayout).setVisibility(View.GONE);
            ClipData.Item item = clip.getItemAt(0);
            photoUri = item.getUri();
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            PhotoView pv = findViewById(R.id.imageView);
            loadTask = new LoadTask(this, photoUri, pv, noAdArea);
            loadTask.execute();
        } else if (photoUri != null) {
            // メインメニューから来て最後に開いていた写真を表示する
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            Matrix m = loadMatrix("photoViewMatrix");
            PhotoView pv = findViewById(R.id.imageView);
            pv.mirrored = getSharedPreferences("DataSave", Context.MODE_PRIVATE).getBoolean("mirror", false);
            loadTask = new LoadTask(this, photoUri, pv, noAdArea, m);
            loadTask.execute();
        }

        //アプリが初めて操作された場合、HELPの文章を表示する
        if (photoUri == null) {
            findViewById(R.id.help).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.help).setVisibility(View.GONE);
        }

        //画像選択後の処理
        ActivityResultLauncher<PickVisualMediaRequest> launcher = registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(),
                uri -> onPhotoSelected(noAdArea, uri)
        );

        ImageButton openBtn = findViewById(R.id.open);
        openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                        .build();
                launcher.launch(request);
            }
        });

        View setting = findViewById(R.id.settings);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        });

        View flip = findViewById(R.id.mirror);
        flip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoView pv = findViewById(R.id.imageView);
                pv.mirrored = !pv.mirrored;
                pv.invalidate();
            }
        });

        View rotate = findViewById(R.id.rotate);
        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoView pv = findViewById(R.id.imageView);

                if (pv != null) {
                    Matrix m = pv.getPhotoViewMatrix();
                    if (m != null) {
                        // The sign is flipped when mirrored because drawImage flips the result
                        // horizontally, which would reverse the visible direction of the rotation.
                        // The pivot is the view centre, computed with integer division.
                        if (pv.mirrored) {
                            m.postRotate(-90, pv.getWidth() / 2, pv.getHeight() / 2);
                        } else {
                            m.postRotate(90, pv.getWidth() / 2, pv.getHeight() / 2);
                        }
                        // m is the object returned by getPhotoViewMatrix and has already been
                        // changed in place; setting it back keeps the call explicit.
                        pv.setPhotoViewMatrix(m);
                        pv.invalidate();
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        Log.d("check1", "MainActivity onPause");
        super.onPause();
        // Saves the URI before the matrix and mirror flag, so all three are written on every
        // pause.
        saveState();

        PhotoView pv = findViewById(R.id.imageView);
        if (pv != null) {
            Matrix m = pv.getPhotoViewMatrix();
            if (m != null) {
                saveMatrix("photoViewMatrix", m);
            }
            SharedPreferences data = getSharedPreferences("DataSave", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = data.edit();
            editor.putBoolean("mirror", pv.mirrored);
            editor.apply();
        }

        SharedPreferences data = getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        CustomRelativeLayout ad = findViewById(R.id.adLayout);
        // Persists the shared touch day and count that onCreate restores into adLayout.
        editor.putString("adTouchLastDate", ad.getLastDate());
        editor.putInt("adTouchNum", ad.getTouchNum());
        editor.apply();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1:
                // The permissions and grantResults arrays are read pairwise at the same index.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];
                    switch (permission) {
                        case android.Manifest.permission.READ_EXTERNAL_STORAGE:
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                if (permissionDialogShown) {
                                    permissionDialogShown = false;
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                    builder.setPositiveButton(R.string.close, null).setMessage(getResources().getString(R.string.permission_denied_read_external_storage)).show();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d("check1", "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d("check1", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Also saves the URI here, in case the activity is destroyed after this call.
        saveState();
    }

}
