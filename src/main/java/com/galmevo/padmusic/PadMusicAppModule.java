/*
 * Plugs the pad music module into the host through ModuleInterface: init() runs native setup and
 * collects JNI copy info for four data classes, and run() registers a branch type, a supported
 * device type and a data generator with LnkgUiMediator. release() unregisters that generator. The
 * host reads the classes through getJniClass(), whose list holds entries only after init().
 */
package com.galmevo.padmusic;

import com.galmevo.base.api.UiShareData;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.padmusic.data.ClibPadGroupItem;
import com.galmevo.padmusic.data.ClibPadMusicItem;
import com.galmevo.padmusic.data.ClibPadMusicStat;
import com.galmevo.padmusic.data.PadMusicInfo;
import com.galmevo.padmusic.dev.PadMusicBranchDev;
import com.galmevo.padmusic.dev.PadMusicDevType;
import com.galmevo.padmusic.lnkg.LnkgPadMusicGenerator;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

/**
 * 模块入口
 */
public class PadMusicAppModule implements ModuleInterface {
	private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();
	private static final String NAME = "module_pad_music";


	@Override
	public int init() {
		jniInitModule();

		mClassCopyInfos.add(JniUtil.getCopyInfo(PadMusicInfo.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibPadMusicItem.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibPadGroupItem.class));
		// Each init() call appends again, so the list grows by four entries per call.
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibPadMusicStat.class));

		return 0;
	}

	@Override
	public void release() {
		// Uses the same key 26 that run() registers under; the two must stay equal for the
		// generator to be removed.
		LnkgUiMediator.getInstance().unregisterDataGenerator(26);
	}

	@Override
	public ArrayList<ClassCopyInfo> getJniClass() {
		return mClassCopyInfos;
	}

	@Override
	public String moduleName() {
		return NAME;
	}

	@Override
	public void procCompatible(String oldVersion) {

	}

	@Override
	public void run() {
		// 添加型号信息类到业务树
		UiShareData.sApiFactory.addBranchType("branch.PadMusicDev", new PadMusicBranchDev());
		// 添加设备型号到型号表
		PadMusicDevType padmusicDevType = new PadMusicDevType(new int[]{ 154 },
				new int[][]{{0x01}});
		ShareData.sDataManager.addSupportDev(padmusicDevType);
		// 注册联动数据生产者
		LnkgUiMediator.getInstance().registerDataGenerator(26,
				new LnkgPadMusicGenerator());
	}

	private static native int jniInitModule();

}
