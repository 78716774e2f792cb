/*
 * Builds the speech vocabulary from three JSON asset files (executors, actions, params) plus the
 * regex items, and keeps it all in one SpeechItemList that does the text matching. The constructor
 * loads the device list first, because executor parsing binds each config entry to the devices of
 * its type. Executor entries are split into parent templates and child items, and children inherit
 * the parents' supported actions and params. Child items are also indexed by ExecutorType ordinal
 * in executorsList. initEngine rebuilds the singleton, adds executor items from the registered
 * builders, then clones a per-device executor for every WuSpeechController device.
 */
package com.galmevo.speech.semantic;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.speech.data.RegexConst;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.speech.controller.SpeechControllerManager;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechItemBuilderInterface;
import com.galmevo.wukit.protocol.speech.data.ExecuteData;
import com.galmevo.wukit.protocol.speech.data.StringMatchResult;
import com.galmevo.wukit.protocol.speech.data.word.ActionItem;
import com.galmevo.wukit.protocol.speech.data.word.ExecutorItem;
import com.galmevo.wukit.protocol.speech.data.word.ParamItem;
import com.galmevo.wukit.protocol.speech.data.word.SpeechItem;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * @brief 提供fastJson解析语义功能
 * <p>
 */
public class SemanticEngine {
    /**
     * Asset names opened through readFile; each file must hold a top-level JSON array, because the
     * parsed result is cast to JSONArray.
     */
    private static final String SF_ACTION_FILE_NAME = "speech_action.json";
    private static final String SF_PARAM_FILE_NAME = "speech_param.json";
    private static final String SF_EXECUTOR_FILE_NAME = "speech_executor.json";

    /**
     * Lazily created singleton; release clears it so the next getInstance reloads the config files
     * and the device list.
     */
    private static SemanticEngine sInstance;

    /**
     * Child executor templates keyed by ExecutorType.ordinal(); put replaces any earlier entry, so
     * for a type with words ["a","b"] the item for "b" becomes the template.
     */
    private SparseArrayCompat<ExecutorItem> executorsList = new SparseArrayCompat<>();
    /**
     * Captured when the field is initialised and used only by readFile to open assets.
     */
    private Context mContext = ShareData.sAppContext;
    private SpeechItemList mSpeechList = new SpeechItemList();
    /**
     * Every ActionItem in config order; findActionByType returns the first one with a matching
     * type.
     */
    private List<ActionItem> mAllActions = new ArrayList<>();
    /**
     * Executor items without a child executor type; these are the ones copied into executorsList
     * as templates.
     */
    private List<ExecutorItem> mInitExecutorItems = new ArrayList<>();
    // 全局设备列表
    private List<BaseDev> mAllDevs;

    /**
     * 获取对象实例，使用双重检测锁
     * @return 对象
     */
    public static SemanticEngine getInstance() {
        if(sInstance == null) {
            synchronized (SemanticEngine.class) {
                if(sInstance == null) {
                    sInstance = new SemanticEngine();
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化语义引擎
     */
    public static void initEngine() {
        // The old instance is dropped first so that getInstance below constructs a fresh engine
        // that re-reads the devices and the config.
        release();
        SemanticEngine instance = SemanticEngine.getInstance();
        SpeechControllerManager manager = SpeechControllerManager.getInstance();
        List<BaseDev> allDevList = instance.getAllDevs();
        // 将 BaseDev转化为 DevInterface的列表
        List<DevInterface> allDevices = new ArrayList<>(allDevList.size());
        allDevices.addAll(allDevList);
        // 通过不同的构造者生成SpeechItem
        List<WuSpeechItemBuilderInterface> builderList = manager.getSpeechItemBuilders();
        List<SpeechItem> mExternItemList = new ArrayList<>();
        for (WuSpeechItemBuilderInterface builder : builderList) {
            // Items from all builders are concatenated in builder order; the builders receive the
            // same device list.
            mExternItemList.addAll(builder.buildSpeechItems(allDevices));
        }
        // 将SpeechItem添加到列表中
        for (SpeechItem item : mExternItemList) {
            // Only ExecutorItem results are kept; builder items of any other SpeechItem type are
            // discarded here.
            if (item instanceof ExecutorItem) {
                ExecutorItem newExecutor = (ExecutorItem) item;
                // 复制父类语义模板至子类
                instance.setExecutorItemExtraData(newExecutor);
                // 保存全局设备类型的ExecuteItem
                instance.addExecutorItem(newExecutor);
            }
        }
        // 为具体每个设备生成ExecuteItem
        for (BaseDev dev : allDevList) {
            if (dev instanceof WuSpeechController) {
                ExecutorType type = ((WuSpeechController) dev).getSpeechExecutorType();
                // Returns null when the config has no template for this device's type, and then
                // the device gets no device-specific executor.
                ExecutorItem clone = instance.cloneExecutorItem(getDevName(dev), dev, type);
                if (clone != null) {
                    // 添加语义ExecutorItem
                    instance.addExecutorItem(clone);
                }
            }
        }
    }

    /**
     * 释放语义引擎
     */
    public static void release() {
        // Callers still holding the old instance keep using it; only later getInstance calls see a
        // new engine.
        synchronized (SemanticEngine.class) {
            sInstance = null;
        }
    }

    private SemanticEngine() {
        // The device list is fetched once and must be ready before initExecutorSemantic, which
        // calls buildExecuteDataByType on it; a null list becomes empty so getAllDevs never
        // returns null.
        mAllDevs = UiShareData.sApiFactory.getDevs();
        if (mAllDevs == null) {
            mAllDevs = new ArrayList<>();
        }
        // 从SF_EXECUTOR_FILE_NAME配置文件读取执行器语义
        initExecutorSemantic();
        // 从SF_ACTION_FILE_NAME配置文件读取动作语义
        initActionSemantic();
        // 从SF_PARAM_FILE_NAME配置文件读取参数语义
        initParamSemantic();
        // 注册正则表达式语义匹配项
        initRegexSemantic();
    }

    /**
     * 获取所以的设备信息
     *
     * @return 设备信息列表
     */
    @NonNull
    public List<BaseDev> getAllDevs() {
        return mAllDevs;
    }

    /**
     * 克隆出执行器对象（并绑定设备）
     *
     * @param name 设备名称
     * @param dev 设备接口
     * @param type 执行器类型
     * @return 执行器类型对象，无法找到该类型则返回null
     */
    @Nullable
    public ExecutorItem cloneExecutorItem(@NonNull String name, @NonNull DevInterface dev, @NonNull ExecutorType type) {
        // Only child items are stored in executorsList, so a parent (group) type always yields
        // null here.
        ExecutorItem template = executorsList.get(type.ordinal());
        if (template == null) {
            Log.Speech.d("config file has not contain type->" + type.name());
            return null;
        }
        // The clone is renamed with the device name and bound to an ExecuteData holding only this
        // one device, unlike templates, which hold every device of the type.
        ExecutorItem cloneItem = template.clone(name, type);
        cloneItem.setExecuteData(new ExecuteData(dev));
        cloneItem.setSpecificDev(true);
        return cloneItem;
    }

    /**
     * 通过提供的模板设置该执行器对象的多余参数
     *
     * @param executor 执行器对象
     */
    public void setExecutorItemExtraData(@NonNull ExecutorItem executor) {
        // The template is looked up by the executor's own type; when none exists the executor is
        // left unchanged and only a log line is written.
        ExecutorItem template = executorsList.get(executor.getExeType().ordinal());
        if (template == null) {
            Log.Speech.d("config file has not contain type->" + executor.getExeType().name());
        } else {
            executor.initExecutor(template);
        }
    }

    /**
     * 找到初始化的执行器对象
     *
     * @param type 执行器类型
     * @return 执行器对象，未找到返回null
     */
    @Nullable
    public ExecutorItem findInitExecutorItem(@NonNull ExecutorType type) {
        // Linear search in config order; the first item of the type wins even if several words
        // share it.
        for (ExecutorItem item : mInitExecutorItems) {
            if (item.getExeType() == type) {
                return item;
            }
        }
        return null;
    }

    /**
     * 初始化执行器语义 \n
     * 读取配置文件，将有类型的设备（eg：调光设备），如果有属于这个类型的子类的设备（eg：双灯调光设备），那么将父类的属性赋值给子类 \n
     * 详细代码描述见源码注释
     */
    private void initExecutorSemantic() {
        SparseArrayCompat<ExecutorItem> key2Executor = new SparseArrayCompat<>();
        JSONArray executorArray = (JSONArray) JSON.parse(readFile(SF_EXECUTOR_FILE_NAME));
        // 读取每一个配置文件的单元
        for (Object element : executorArray) {
            JSONObject item = (JSONObject) element;
            JSONArray words = item.getJSONArray("word");
            String type = item.getString("type");
            JSONArray array = item.getJSONArray("param_type");
            // Stays null when "param_type" is absent. A plain string entry gives a param with no
            // inferred action, and an object entry supplies both "param_name" and
            // "infer_action_type".
            ExecutorItem.ParamInfer[] params = null;
            if (array != null) {
                params = new ExecutorItem.ParamInfer[array.size()];
                int i = 0;
                // 填充命令可带的参数内容
                for (Object o : array) {
                    if (o instanceof String) {
                        params[i++] = new ExecutorItem.ParamInfer((String) o, null);
                    } else {
                        JSONObject param = (JSONObject) o;
                        ExecutorItem.ParamInfer paramInfer = new ExecutorItem.ParamInfer(
                                param.getString("param_name"),
                                param.getString("infer_action_type")
                        );
                        params[i++] = paramInfer;
                    }
                }
            }
            JSONArray actionTypeArray = item.getJSONArray("action_type");
            ActionType[] actionTypes = null;
            if (actionTypeArray != null) {
                actionTypes = new ActionType[actionTypeArray.size()];
                int i = 0;
                // 填充支持的动作类型
                for (Object actionType : actionTypeArray) {
                    // Enum valueOf throws IllegalArgumentException for a name that is not an
                    // ActionType, which aborts engine construction.
                    actionTypes[i++] = ActionType.valueOf((String) actionType);
                }
            }
            // 初始化对应的语义
            ExecutorType executorType = ExecutorType.valueOf(type);
            // One ExecuteData is built per config entry and shared by every word of that entry.
            ExecuteData data = buildExecuteDataByType(executorType);
            // 初始化语义数据
            for (Object word : words) {
                String keyWord = (String) word;
                ExecutorItem executorItem = ExecutorItem.buildItem(keyWord, executorType);
                executorItem.setExecuteData(data);
                executorItem.setSupportAction(actionTypes);
                executorItem.setSupportParam(params);
                // 父类
                if(executorItem.hasChildExeType()) {
                    key2Executor.put(executorItem.getExeType().ordinal(), executorItem);
                    mSpeechList.addItemToList(executorItem);
                } else {
                    // 子类
                    mInitExecutorItems.add(executorItem);
                }
            }
        }
        // 遍历复制父类的属性(SupportAction、SupportParam)给子类
        for (ExecutorItem initExecutorItem : mInitExecutorItems) {
            // When there is no group type or the group was not configured, the child keeps only
            // its own actions and params.
            ExecutorType parentType = ExecutorType.findGroupType(initExecutorItem.getExeType());
            if (parentType != null) {
                ExecutorItem parent = key2Executor.get(parentType.ordinal());
                if (parent != null) {
                    initExecutorItem.initExecutor(parent);
                }
            }
            // 都添加到语义列表中
            mSpeechList.addItemToList(initExecutorItem);
            // All words of an entry share one type, so the entry's last word ends up as that
            // type's template.
            executorsList.put(initExecutorItem.getExeType().ordinal(), initExecutorItem);
        }
    }

    /**
     * 初始化动作语义 \n
     * 读取action语义配置文件 \n
     */
    private void initActionSemantic() {
        // Each word of an entry becomes its own ActionItem, sharing the entry's type and
        // "attach_param" (null when the key is absent).
        JSONArray actionArray = (JSONArray) JSON.parse(readFile(SF_ACTION_FILE_NAME));
        for (Object element : actionArray) {
            JSONObject object = (JSONObject) element;
            // 读取该对象的属性
            JSONArray words = object.getJSONArray("word");
            String type = object.getString("type");
            String attachParam = object.getString("attach_param");
            for (Object word : words) {
                String keyWord = (String) word;
                // 构建对象
                ActionItem actionItem = ActionItem.buildItem(keyWord, type, attachParam);
                mSpeechList.addItemToList(actionItem);
                mAllActions.add(actionItem);
            }
        }
    }

    /**
     * 初始化参数语义 \n
     * 读取param语义配置文件 \n
     */
    private void initParamSemantic() {
        JSONArray paramArray = (JSONArray) JSON.parse(readFile(SF_PARAM_FILE_NAME));
        for (Object element : paramArray) {
            JSONObject object = (JSONObject) element;
            // 读取该对象的属性
            JSONArray words = object.getJSONArray("word");
            String type = object.getString("type");
            String extype = object.getString("executor_type");
            // getIntValue gives 0 when "value" is absent.
            int value = object.getIntValue("value");
            ExecutorType exe = null;
            // "executor_type" is optional; when it is missing or empty the param item has a null
            // attached executor type.
            if (SysUtils.Text.isNotEmpty(extype)) {
                exe = ExecutorType.valueOf(extype);
            }
            // 填充数据
            for (Object word : words) {
                String keyWord = (String) word;
                ParamItem paramItem = ParamItem.buildItem(keyWord, type);
                paramItem.setAttachExecutorType(exe);
                paramItem.setValue(value);
                mSpeechList.addItemToList(paramItem);
            }
        }
    }

    /**
     * 设置语义匹配器中的正则表达式配置
     */
    private void initRegexSemantic() {
        // The RegexConst array is handed over by reference, not copied.
        mSpeechList.setRegexItems(RegexConst.RegexItems);
    }

    /**
     * 匹配对应类型的设备列表，生成对应的执行数据列表
     *
     * @param type 执行器类型
     * @return 执行数据列表
     */
    public ExecuteData buildExecuteDataByType(@NonNull ExecutorType type) {
        // Only WuSpeechController devices whose executor type is contained in the requested type
        // are kept; if none match, the ExecuteData wraps an empty list.
        List<DevInterface> devsByType = new ArrayList<>();
        // 遍历当前所有设备类型
        for (DevInterface dev : mAllDevs) {
            // 判断是否是定义的类型，匹配具体设备
            if(dev instanceof WuSpeechController) {
                WuSpeechController controller = (WuSpeechController)dev;
                // 判断是否和执行器类型匹配
                if (type.containType(controller.getSpeechExecutorType())) {
                    devsByType.add(dev);
                }
            }
        }
        return new ExecuteData(devsByType);
    }

    /**
     * 读取assets配置文件 \n
     *
     * @param fileName 文件路径
     * @return 文件内容
     */
    private String readFile(String fileName) {
        try {
            StringBuilder builder = new StringBuilder();
            // Lines are appended without their line breaks, so the result is the file joined on
            // one line. On any exception the stack trace is printed and "" is returned.
            InputStream inputStream = mContext.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String string;
            while ((string = reader.readLine()) != null) {
                builder.append(string);
            }
            inputStream.close();
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 添加一个执行器接口
     *
     * @param executor 执行器对象
     */
    public void addExecutorItem(@NonNull ExecutorItem executor) {
        // The list drops items with an empty key and may also add a number-converted copy of the
        // item.
        mSpeechList.addItemToList(executor);
    }

    /**
     * 匹配字符串到语义
     *
     * @param content 匹配字符串
     * @return 字符串的匹配结果列表
     */
    public List<StringMatchResult> matchObjectByString(String content) {
        return mSpeechList.matchObjectByString(content);
    }

    /**
     * 找到对应的动作语义对象
     *
     * @param action 需要找到的动作类型
     * @return 动作语义对象，找不到则返回null
     */
    public ActionItem findActionByType(@NonNull ActionType action) {
        for (ActionItem item : mAllActions) {
            if (item.getActionType() == action) {
                return item;
            }
        }
        return null;
    }

    /**
     * 获取所有初始化过的语义项
     *
     * @return 语义项列表
     */
    public List<SpeechItem> getAllSpeechItem() {
        // Returns a new list, so changing it does not affect the stored buckets.
        return mSpeechList.getAllSpeechItem();
    }

    /**
     * 获取设备的名字
     *
     * @param dev 设备
     * @return 设备名
     */
    private static String getDevName(@NonNull BaseDev dev) {
        // The nickname is used unless it is empty or equals the serial number as text; for
        // example, nickname "12345" with sn 12345 falls back to the localized type name followed
        // by the formatted serial.
        String name = dev.getNickName();
        if (TextUtils.isEmpty(name) || name.equals(String.valueOf(dev.getSn()))) {
            return ThemeManager.getString(dev.getNameRid()) + BsLogicUtils.Business.formatLastSn(dev.getSn());
        } else {
            return name;
        }
    }
}
