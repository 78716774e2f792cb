/*
 * Process-wide manager that fetches the mall's product list, keeps it in memory and in the local
 * store, and loads product images through Picasso. getInstance() creates the single instance,
 * whose constructor reads the last stored list JSON. It initialises the instance whenever Picasso
 * is absent: it builds the HTTP client, Picasso and a fresh Param, parses the stored list and
 * starts authentication. A token from the auth reply triggers the list request, and a changed list
 * is parsed, stored and announced to registered UpdateCallBack listeners. Query methods filter the
 * in-memory list, and release() shuts Picasso down and drops all listeners.
 */
package com.galmevo.lightmall.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lightmall.R;
import com.galmevo.lightmall.comm.BlurTransformation;
import com.galmevo.lightmall.comm.LocalStore;
import com.galmevo.lightmall.net.CacheInterceptor;
import com.galmevo.lightmall.net.LampImageCache;
import com.galmevo.lightmall.net.OkHttp3Downloader;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.ISharedPrf;
import com.galmevo.wukit.tools.https.CallBack;
import com.galmevo.wukit.tools.https.CommHttpsHelper;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class WebLampManager {
    private static final String KEY_LAMP_LIST_SAVE = "key.lamp.list.save";
    // Host prepended to the relative image paths delivered by the server
    private static final String SUFFIX_HTTP = "https://img.lampmall.example";

    private List<LampProduct> mLampList = new ArrayList<>();
    private Picasso mPicasso;
    private Param mParam;

    private OkHttpClient mDefClient;
    /**
     * Raw JSON array text of the last list stored or received. Each new reply is compared with it,
     * so an unchanged list causes no reparse or callback.
     */
    private String mLastList;
    private Context mContext = ShareData.sAppContext;

    private List<UpdateCallBack> mListCallBack = new ArrayList<>();

    private static WebLampManager sInstance;

    public interface UpdateCallBack {
        void update(WebLampManager manager);
    }

    /**
     * Initialisation is tied to mPicasso being null. So the first call, and the first call after
     * release(), both build a new client setup and Param and restart authentication.
     */
    @NonNull
    public static WebLampManager getInstance() {
        if (sInstance == null) {
            sInstance = new WebLampManager();
        }
        // re-initialise after release() has shut down Picasso
        if (sInstance.mPicasso == null) {
            sInstance.initLampManager();
        }
        return sInstance;
    }

    private WebLampManager() {
        mLastList = getLastRequest();
    }

    /**
     * A new Param means a new uuid and no token, so after a re-initialisation the list must be
     * authorised again.
     */
    private void initHttpClient() {
        OkHttpClient client = getDefClient();
        mPicasso = new Picasso.Builder(mContext)
                .downloader(new OkHttp3Downloader(client)).build();
        this.mParam = new Param();
    }

    /**
     * The client is built once and reused by later re-initialisations; all three timeouts are 20
     * seconds.
     */
    private OkHttpClient getDefClient() {
        if (mDefClient != null) {
            return mDefClient;
        }
        LampImageCache cache = new LampImageCache(mContext);
        mDefClient = new OkHttpClient.Builder()
                .addInterceptor(new CacheInterceptor(cache))
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();
        return mDefClient;
    }

    private void updateProductList(String jsonList) {
        try {
            // A reply that fails to parse is only logged, and the previous list stays in place.
            mLampList = JSONObject.parseArray(jsonList, LampProduct.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Param getParam() {
        return mParam;
    }

    public void requestProductList() {
        // Without a token the call goes to authentication instead, whose reply calls back here
        // once a token is set.
        if (mParam == null || !mParam.isValid()) {
            requestAuth();
            return;
        }
        CommHttpsHelper.getInstance().post(Param.getListUrl(), mParam.buildListParam(),
                new CallBack<String>() {
                    @Override
                    public void onSuccess(String response) {
                        JSONObject object = JSONObject.parseObject(response);
                        if (object != null && object.containsKey(Param.KEY_RESPONSE_RESULT)
                                && Param.KEY_RESPONSE_SUCCESS.equals(object.getString(Param.KEY_RESPONSE_RESULT))
                                && object.containsKey(Param.KEY_RESPONSE_PRODUCT_LIST)) {
                            JSONArray jsonArray = object.getJSONArray(Param.KEY_RESPONSE_PRODUCT_LIST);
                            String list = jsonArray.toString();
                            // Only a reply with result "success" and a product_list field reaches
                            // here. If its text differs from the last one, it is parsed, stored
                            // and announced to listeners, all before mLastList is updated.
                            if (!mLastList.equals(list)) {
                                updateProductList(list);
                                saveLastRequest(list);
                                callBack();
                                mLastList = list;
                            }
                        }
                    }
                });
    }

    /**
     * Needs mParam from initHttpClient. A JSON object reply with a non-empty "token" field sets
     * the token and then retries the list.
     */
    private void requestAuth() {
        TreeMap<String, String> param = mParam.buildAuthParam();
        CommHttpsHelper.getInstance().post(Param.getAuthUrl(), param, new CallBack<String>() {
            @Override
            public void onSuccess(String response) {
                Log.d(Param.TAG, "onSuccess: auth = " + response);
                JSONObject object = JSONObject.parseObject(response);
                if (object != null && !TextUtils.isEmpty(object.getString(Param.KEY_RESPONSE_TOKEN))) {
                    WebLampManager.this.mParam.setToken(object.getString(Param.KEY_RESPONSE_TOKEN));
                    requestProductList();
                }
            }
        });
    }

    private void initLampManager() {
        initHttpClient();
        // The stored list is parsed first, so getters return products before the network replies.
        if (!TextUtils.isEmpty(mLastList)) {
            updateProductList(mLastList);
        }
        requestAuth();
    }

    private void saveLastRequest(String jsonArr) {
        if (jsonArr == null) {
            return;
        }
        ISharedPrf sharedPrf = LocalStore.getLocalStoreImpl();
        sharedPrf.save(KEY_LAMP_LIST_SAVE, jsonArr);
    }

    private String getLastRequest() {
        ISharedPrf sharedPrf = LocalStore.getLocalStoreImpl();
        return sharedPrf.take(KEY_LAMP_LIST_SAVE, "");
    }

    /**
     * Listeners run in registration order and receive this manager, from which they read the new
     * list.
     */
    private void callBack() {
        if (mListCallBack != null) {
            for (UpdateCallBack item : mListCallBack) {
                item.update(this);
            }
        }
    }

    /**
     * Later calls to the image loaders do nothing until getInstance() rebuilds Picasso, and
     * listeners must register again.
     */
    public void release() {
        if (mPicasso != null) {
            mPicasso.shutdown();
            mPicasso = null;
        }
        mListCallBack.clear();
    }

    /**
     * Returns a copy, so callers can change it without touching the managed list.
     */
    @NonNull
    public List<LampProduct> getLampList() {
        List<LampProduct> list = new ArrayList<>();
        if (mLampList != null) {
            list.addAll(mLampList);
        }
        return list;
    }

    @Nullable
    public LampProduct getLampById(int id) {
        if (mLampList != null) {
            for (LampProduct item : mLampList) {
                if (item.getId() == id) {
                    return item;
                }
            }
        }
        return null;
    }

    @NonNull
    public List<LampProduct> getLampListBySpace(@NonNull String space) {
        List<LampProduct> list = new ArrayList<>();
        for (LampProduct product : mLampList) {
            if (product.containSpace(space)) {
                list.add(product);
            }
        }
        return list;
    }

    /**
     * Keywords equal to the localised "show all" text return every product. Any other text goes
     * through LampProduct.containKeyWords, where an empty string also matches all.
     */
    @NonNull
    public List<LampProduct> getLampListByKeyWords(@NonNull String keyWords) {
        List<LampProduct> list = new ArrayList<>();
        if (ThemeManager.getString(R.string.mall_show_all).equals(keyWords)) {
            list.addAll(mLampList);
            return list;
        }
        for (LampProduct product : mLampList) {
            if (product.containKeyWords(keyWords)) {
                list.add(product);
            }
        }
        return list;
    }

    /**
     * Collects distinct positions across products in first-seen order: positions [living, bed]
     * then [bed, study] give living, bed, study.
     */
    @NonNull
    public List<String> getSpaceList() {
        List<String> list = new ArrayList<>();
        for (LampProduct product : mLampList) {
            List<String> positionList = product.getPosition();
            if (positionList != null) {
                for (String space : positionList) {
                    if (!list.contains(space)) {
                        list.add(space);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Each call builds a new cart from the current list and re-reads the saved selection, so one
     * cart's unsaved changes are not visible to another.
     */
    @NonNull
    public LampShoppingCar getShoppingCar() {
        return new LampShoppingCar(mLampList);
    }

    /**
     * Null and already registered listeners are ignored, so each is notified at most once per
     * update.
     */
    public void addUpdateCallBack(UpdateCallBack callBack) {
        if (callBack != null && !mListCallBack.contains(callBack)) {
            mListCallBack.add(callBack);
        }
    }

    public void removeUpdateCallBack(UpdateCallBack callBack) {
        if (callBack != null) {
            mListCallBack.remove(callBack);
        }
    }

    /**
     * The url is a path relative to the image host. It is prefixed before loading, and the
     * placeholder drawable shows on failure.
     */
    public void loadImg(ImageView imageView, String url) {
        if (mPicasso != null) {
            mPicasso.load(packageUrl(url))
                    .error(R.drawable.mall_product_load_img)
                    .into(imageView);
        }
    }

    /**
     * Scales the image to fit within the given size while keeping its aspect ratio.
     */
    public void loadImg(ImageView imageView, int viewWidth, int viewHeight, String url) {
        if (mPicasso != null) {
            mPicasso.load(packageUrl(url))
                    .resize(viewWidth, viewHeight)
                    .centerInside()
                    .error(R.drawable.mall_product_load_img)
                    .into(imageView);
        }
    }

    /**
     * Decodes as RGB_565 before the blur copy. It bypasses Picasso's memory cache for both reading
     * and storing, so each call decodes again.
     */
    public void loadBlurImg(ImageView imageView, String url) {
        if (mPicasso != null) {
            mPicasso.load(packageUrl(url))
                    .config(Bitmap.Config.RGB_565)
                    .transform(new BlurTransformation())
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(imageView);
        }
    }

    private static String packageUrl(String subUrl) {
        return SUFFIX_HTTP + subUrl;
    }

    /**
     * Reverses packageUrl by removing the image host wherever it occurs: the packaged form of
     * "/p.jpg" returns to "/p.jpg".
     */
    public static String unPackageUrl(String url) {
        return url.replace(SUFFIX_HTTP, "");
    }

    private RequestCreator imgReq(final String imgUrl) {
       return null;
    }

}
