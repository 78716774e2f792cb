/*
 * Turns one template JSON string into a model of its trigger and execution device configs, images,
 * background colour and description. parseLnkgModule first runs ModuleJsonChecker. A PERFECT
 * result lets fastjson bind the fields through the annotated setters, then merges manifest info
 * into every device config. Any other result, or a failed merge, uses the hand-written
 * constructor, which reads only the basic fields and marks the template FAILED. Image URLs are
 * looked up in the shared memory cache with this template as callback, so onSucess and onFail can
 * fill path slots later. Path and device lists are read and written while locked on the list
 * objects themselves.
 */
package com.galmevo.lnkg.parse;

import android.graphics.Color;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.CacheCallback;
import com.galmevo.lnkg.LnkgFileManager;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.exception.LnkgTemplateException;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

public class LnkgTemplate extends LnkgTemplateBase implements Serializable, CacheCallback {

	public static final String KEY_MODULE_NAME = "module_name";
	public static final String KEY_IF_IMAGE = "if_image";
	public static final String KEY_THEN_IMAGE = "then_image";
	public static final String KEY_BG_COLOR = "bg_color";
	public static final String KEY_DESC = "desc";
	public static final String KEY_DESC_DELIMITER = "desc_delimiter";
	public static final String KEY_IF = "if";
	public static final String KEY_THEN = "then";
	public static final String KEY_MIN_ANDROID_VERSION = "min_android_version";
	public static final String KEY_MIN_IPHONE_VERSION = "min_iphone_version";

	private String mMinVersion;

	private ArrayList<String> mIfImageUrl;
	private ArrayList<String> mThenImageUrl;

	private ArrayList<String> mIfImagePath;
	private ArrayList<String> mThenImagePath;

	private int mBgColor;

	private String mDesc;
	private String mDescDelimiter;
	private String mIfDesc;
	private String mThenDesc;
	
	private ArrayList<LnkgTemplateDev> mTrigDevCfgs;
	private ArrayList<LnkgTemplateDev> mExecDevCfgs;

    private static ModuleJsonChecker sJsonChecker;
	
	static {
        sJsonChecker = new ModuleJsonChecker();
    }

    /**
     * Passes null as the key set, so the check depends only on the JSON and the checker's own
     * registered keys.
     */
    static JsonCompatibleChecker.Result checkJson(JSONObject json) {
        return sJsonChecker.check(json, null);
    }
	
	/**
	 * Returns null when no manifest is cached, or when parsing throws before any module is built;
	 * every module that is returned keeps the raw JSON through putJson.
	 */
	public static LnkgTemplate parseLnkgModule(String json) {
		LnkgTemplate module = null;
		LnkgManifestV1 manifest = LnkgShareData.sLnkgMemCache.getManifestV1();
		if (manifest == null) {
			return null;
		}
		JSONObject jmodule = null;
        try {
    		jmodule = JSONObject.parseObject(json);
    		// Fails when there is an unknown key, when min_android_version is missing or not
    		// satisfied, or when any if/then device config is not PERFECT.
    		if (checkJson(jmodule) != JsonCompatibleChecker.Result.PERFECT) {
    			module = new LnkgTemplate(jmodule);
                module.putJson(json);
                return module;
    		}
        	// fastjson calls the @JSONField setters, which copy the lists and start image lookups;
        	// the compatibility result stays at its PERFECT default.
        	module = JSONObject.toJavaObject(jmodule, LnkgTemplate.class);
            try {
                module.mergeManifestInfo(manifest);
            } catch (LnkgTemplateException e) {
                e.printStackTrace();
                // A merge error falls back to the basic fields only, and the constructor marks the
                // result FAILED.
                module = new LnkgTemplate(jmodule);
            }
        } catch (Exception e) {
            Log.Community.e("parse module failed, json = " + json);
            e.printStackTrace();
        }
        if (module != null) {
            module.putJson(json); // 保存原始的json
        }
        return module;
	}
	
	public LnkgTemplate() {
    }
    
    /** json格式不兼容则手动解析 */
    public LnkgTemplate(JSONObject json) {
        // fastjson's getIntValue yields 0 when the key is absent.
        mModuleId = json.getIntValue(KEY_MODULE_ID);

        mName = json.getString(KEY_MODULE_NAME);
       
        mDesc = json.getString(KEY_DESC);
        mDescDelimiter = json.getString(KEY_DESC_DELIMITER);
        if (mDesc != null && mDescDelimiter != null) {
            doSplitDesc();
        }
        
        String bgColor = json.getString(KEY_BG_COLOR);
        setBgColor(bgColor);
        // Each URL gets a path slot at the same index, filled with whatever the cache returns now.
        JSONArray imgUrls = json.getJSONArray(KEY_IF_IMAGE);
        if (imgUrls != null) {
        	mIfImageUrl = new ArrayList<String>();
        	for (int i = 0; i < imgUrls.size(); i += 1) {
        		mIfImageUrl.add(imgUrls.getString(i));
        	}
        	mIfImagePath = new ArrayList<String>(mIfImageUrl.size());
        	// Holding the lock until every slot is added makes a cache callback wait; fillPath
        	// only walks indexes present in both lists, so early slots stay in step with their
        	// URLs.
        	synchronized (mIfImagePath) {
        		for (String url : mIfImageUrl) {
            		String path = LnkgShareData.sLnkgMemCache.getImage(url, this);
            		mIfImagePath.add(path);
            	}
			}
        }
        imgUrls = json.getJSONArray(KEY_THEN_IMAGE);
        if (imgUrls != null) {
        	mThenImageUrl = new ArrayList<String>();
        	for (int i = 0; i < imgUrls.size(); i += 1) {
        		mThenImageUrl.add(imgUrls.getString(i));
        	}
        	mThenImagePath = new ArrayList<String>(mThenImageUrl.size());
        	synchronized (mThenImagePath) {
        		for (String url : mThenImageUrl) {
            		String path = LnkgShareData.sLnkgMemCache.getImage(url, this);
            		mThenImagePath.add(path);
            	}
			}
        }
        // A FAILED result makes toModuleRule leave out the device lists and flag the rule.
        setCompatibleResult(JsonCompatibleChecker.Result.FAILED);
    }

	@JSONField(serialize = false)
	public LnkgTemplateRule toModuleRule() {
		LnkgTemplateRule rule = new LnkgTemplateRule();
		rule.setModuleId(mModuleId);
		rule.setModuleName(mName);
		rule.setEnable(true);
		rule.setIfImage(getIfImageUrl(), getIfImagePath());
		rule.setThenImage(getThenImageUrl(), getThenImagePath());
		rule.setBgColor(mBgColor);
		rule.setDescDelimiter(mDescDelimiter);
		rule.setDesc(mDesc);
		rule.setIfDesc(mIfDesc);
		rule.setThenDesc(mThenDesc);

		if (getCompatibleResult() == JsonCompatibleChecker.Result.PERFECT) {
		    if (mTrigDevCfgs != null){
				ArrayList<LnkgTemplateRuleTrigDev> trigDevs = new ArrayList<LnkgTemplateRuleTrigDev>();
				for (LnkgTemplateDev trig : mTrigDevCfgs) {
					LnkgTemplateRuleTrigDev trigDev = new LnkgTemplateRuleTrigDev(trig);
					trigDevs.add(trigDev);
				}
				rule.setTrigDevs(trigDevs);
		    }
		    if (mExecDevCfgs != null) {
				ArrayList<LnkgTemplateRuleExecDev> execDevs = new ArrayList<LnkgTemplateRuleExecDev>();
				for (LnkgTemplateDev exec : mExecDevCfgs) {
					LnkgTemplateRuleExecDev execDev = new LnkgTemplateRuleExecDev(exec);
					execDevs.add(execDev);
				}
				rule.setExecDevs(execDevs);
		    }
		} else {
		    rule.putCheckResult(JsonCompatibleChecker.Result.FAILED);
		}
		return rule;
	}

    public static boolean isMyTemlateID(int templateId) {
        // Inclusive range, so 0 and negative ids return false.
        return 1 <= templateId && templateId <= 1879048190;
    }

	@JSONField(name = KEY_MIN_ANDROID_VERSION)
	public void setMinVersion(String v) {
		mMinVersion = v;
	}

	@JSONField(name = KEY_MODULE_NAME)
	public void setName(String name) {
		mName = name;
	}
	
	/** 情景模式名称*/
	@JSONField(serialize = false)
	public String getName() {
	    return mName;
	}
	
	@JSONField(serialize = false)
	@Override
	public void onSucess(String url, String path, LnkgFileManager.FileType fileType) {
		fillPath(mIfImageUrl, mIfImagePath, url, path);
		fillPath(mThenImageUrl, mThenImagePath, url, path);
	}

	@Override
	public void onFail(String url, LnkgFileManager.FileType fileType) {
		// A failed download stores null in every slot whose URL matches.
		fillPath(mIfImageUrl, mIfImagePath, url, null);
		fillPath(mThenImageUrl, mThenImagePath, url, null);
	}

	/** Sets the path of every slot whose URL matches; also used by LnkgTemplateRule. */
	static void fillPath(ArrayList<String> urls, ArrayList<String> paths, String url, String path) {
		if (urls == null || paths == null) {
			return;
		}
		synchronized (paths) {
			for (int i = 0; i < paths.size() && i < urls.size(); i += 1) {
				String u = urls.get(i);
				if (url == null ? u == null : url.equals(u)) {
					paths.set(i, path);
				}
			}
		}
	}

	@JSONField(name = KEY_IF_IMAGE)
	public void setIfImageUrl(ArrayList<String> ifImageUrl) {
		// Replaces both the URL list and its path list, so paths from earlier lookups are
		// discarded and looked up again.
		mIfImageUrl = new ArrayList<String>();
		mIfImageUrl.addAll(ifImageUrl);
		mIfImagePath = new ArrayList<String>(mIfImageUrl.size());
		synchronized (mIfImagePath) {
			for (String url : mIfImageUrl) {
				String path = LnkgShareData.sLnkgMemCache.getImage(url, this);
				mIfImagePath.add(path);
			}
		}
	}
	
	@JSONField(serialize = false)
	ArrayList<String> getIfImageUrl() {
        ArrayList<String> localIfImgPath = new ArrayList<String>();
        if (mIfImageUrl != null) {
            localIfImgPath.addAll(mIfImageUrl);
        }
        return localIfImgPath;
    }
	
	@JSONField(serialize = false)
    ArrayList<String> getThenImageUrl() {
        ArrayList<String> localThenImgPath = new ArrayList<String>();
        if (mThenImageUrl != null) {
            localThenImgPath.addAll(mThenImageUrl);
        }
        return localThenImgPath;
    }

	@JSONField(name = KEY_THEN_IMAGE)
	public void setThenImageUrl(ArrayList<String> thenImageUrl) {
		mThenImageUrl = new ArrayList<String>();
		mThenImageUrl.addAll(thenImageUrl);
		mThenImagePath = new ArrayList<String>(mThenImageUrl.size());
		synchronized (mThenImagePath) {
			for (String url : mThenImageUrl) {
				String path = LnkgShareData.sLnkgMemCache.getImage(url, this);
				mThenImagePath.add(path);
			}
		}
	}
	
	@JSONField(serialize = false)
	public ArrayList<String> getIfImagePath() {
		// Copies under the same lock that fillPath uses, so the caller gets a snapshot that
		// callbacks can't change.
		if (mIfImagePath == null) {
			return new ArrayList<String>();
		}
	    synchronized (mIfImagePath) {
	        ArrayList<String> localIfImgPath = new ArrayList<String>(mIfImagePath.size());
	        localIfImgPath.addAll(mIfImagePath);
	        return localIfImgPath;
        }
	}
	
	@JSONField(serialize = false)
	public ArrayList<String> getThenImagePath() {
		if (mThenImagePath == null) {
			return new ArrayList<String>();
		}
	    synchronized (mThenImagePath) {
	        ArrayList<String> localThenImgPath = new ArrayList<String>(mThenImagePath.size());
	        localThenImgPath.addAll(mThenImagePath);
	        return localThenImgPath;
        }
	}
	
	@JSONField(serialize = false)
	public ArrayList<LnkgTemplateDev> getModuleTrigDevs() {
		if (mTrigDevCfgs == null) {
			return new ArrayList<LnkgTemplateDev>();
		}
		synchronized (mTrigDevCfgs) {
			ArrayList<LnkgTemplateDev> trigDevs = new ArrayList<LnkgTemplateDev>(mTrigDevCfgs.size());
            trigDevs.addAll(mTrigDevCfgs);
            return trigDevs;
        }
	}
	
	@JSONField(serialize = false)
    public ArrayList<LnkgTemplateDev> getModuleExecDevs() {
        if (mExecDevCfgs == null) {
            return new ArrayList<LnkgTemplateDev>();
        }
        synchronized (mExecDevCfgs) {
            ArrayList<LnkgTemplateDev> execDevs = new ArrayList<LnkgTemplateDev>(mExecDevCfgs.size());
            execDevs.addAll(mExecDevCfgs);
            return execDevs;
        }
    }

	@JSONField(name = KEY_BG_COLOR)
	public void setBgColor(String color) {
		// Drops the first two characters and prefixes "#", so "ffaabbcc" becomes "#aabbcc".
		// Color.parseColor throws IllegalArgumentException if the rest is not a valid colour.
		mBgColor = Color.parseColor("#" + color.substring(2));
	}

	@JSONField(serialize = false)
	public int getBgColor() {
		return mBgColor;
	}

	@JSONField(name = KEY_DESC)
	public void setDesc(String desc) {
		// Splitting runs from whichever of the two setters is called second, so the result does
		// not depend on the order fastjson sets the fields.
		mDesc = desc;
		if (mDescDelimiter != null) {
			doSplitDesc();
		}
	}

	@JSONField(name = KEY_DESC_DELIMITER)
	public void setDescDelimiter(String delimiter) {
		mDescDelimiter = delimiter;
		if (mDesc != null) {
			doSplitDesc();
		}
	}
	
	 @JSONField(serialize = false)
    public String getIfDesc() {
        return mIfDesc;
    }
    
    @JSONField(serialize = false)
    public String getThenDesc() {
        return mThenDesc;
    }

	
	@JSONField(name = KEY_IF)
	public void setTrigDevCfgs(ArrayList<LnkgTemplateDev> cfgs) {
		// Stores a copy, so later changes to the caller's list do not reach the template.
		mTrigDevCfgs = new ArrayList<LnkgTemplateDev>();
		mTrigDevCfgs.addAll(cfgs);
	}

	@JSONField(name = KEY_THEN)
	public void setExecDevCfgs(ArrayList<LnkgTemplateDev> cfgs) {
		mExecDevCfgs = new ArrayList<LnkgTemplateDev>();
		mExecDevCfgs.addAll(cfgs);
	}

	private void doSplitDesc() {
		// The delimiter is matched literally. Trailing empty parts are dropped, so text ending in
		// the delimiter gives one part.
		String[] descs = mDesc.split(Pattern.quote(mDescDelimiter));
		// Only an exact two-part split is applied: "A|B" with "|" gives "A" and "B", while "A|B|C"
		// leaves the if and then descriptions unchanged.
		if (descs != null && descs.length == 2) {
			mIfDesc = descs[0];
			mThenDesc = descs[1];
		}
	}

	/**
	 * Triggers are merged before executors; the first device that throws stops the loop, and
	 * devices before it stay merged.
	 */
	private void mergeManifestInfo(LnkgManifestV1 manifest) throws LnkgTemplateException {
		if (mTrigDevCfgs != null) {
			for (int i = 0; i < mTrigDevCfgs.size(); i += 1) {
				LnkgTemplateDev trigDev = mTrigDevCfgs.get(i);
				trigDev.mergeManifestInfo(manifest);
			}
		}
		if (mExecDevCfgs != null) {
			for (int i = 0; i < mExecDevCfgs.size(); i += 1) {
				LnkgTemplateDev execDev = mExecDevCfgs.get(i);
				execDev.mergeManifestInfo(manifest);
			}
		}
	}
	
	/**
	 * Registers the keys a template may contain in mKeys.
	 */
	private static class ModuleJsonChecker extends JsonCompatibleChecker {

        ModuleJsonChecker() {
            Collections.addAll(mKeys, new String[] {
                    KEY_MODULE_ID, KEY_MIN_ANDROID_VERSION, KEY_MIN_IPHONE_VERSION,
                    KEY_MODULE_NAME, KEY_IF_IMAGE, KEY_THEN_IMAGE, KEY_BG_COLOR,
                    KEY_DESC, KEY_DESC_DELIMITER, KEY_IF, KEY_THEN });
        }

        @Override
        protected Result check(JSONObject json, Set<String> keys) {
            // Checks run in order and stop at the first failure; only PERFECT or FAILED is
            // returned.
            if (hasUnknownKey(json, keys)) {
                return Result.FAILED;
            }

            if (!checkAppVersion(json)) {
                return Result.FAILED;
            }

            if (checkDevCfgs(json.getJSONArray(KEY_IF)) != Result.PERFECT) {
                return Result.FAILED;
            }

            if (checkDevCfgs(json.getJSONArray(KEY_THEN)) != Result.PERFECT) {
                return Result.FAILED;
            }

            return Result.PERFECT;
        }

        private boolean checkAppVersion(JSONObject json) {
            // A missing min_android_version fails; otherwise it passes when compareVersions
            // against the app's version name gives zero or less.
            String minVersion = json.getString(KEY_MIN_ANDROID_VERSION);
            if (minVersion != null
                    && LnkgManifestV1.compareVersions(minVersion, BsLogicUtils.Apk.getAppVersionName()) <= 0) {
                return true;
            } else {
                return false;
            }
        }

        private Result checkDevCfgs(JSONArray cfgs) {
            // An absent array counts as PERFECT; one bad entry fails the whole list.
            if (cfgs != null) {
                for (int i = 0; i < cfgs.size(); i++) {
                    if (LnkgTemplateDev.checkJson(cfgs.getJSONObject(i)) != Result.PERFECT) {
                        return Result.FAILED;
                    }
                }
            }

            return Result.PERFECT;
        }
	}
}
