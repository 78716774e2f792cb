package com.galmevo.shqb;

/**
 * Scene manager whose scene indexes 5 to 7 are described by the letters F to H, while indexes 0 to
 * 4 keep the parent's descriptions.
 */
public class SceneDataManager extends com.galmevo.lnkg.ui.scene.tools.SceneDataManager {


	private volatile static SceneDataManager sNbManager;

	/** 场景序号A ，英文名称 Scene A*/
	private final static int SCENE_INDEX_A = 0;
	/** 场景序号B ，英文名称 Scene B*/
	private final static int SCENE_INDEX_B = 1;
	/** 场景序号C ，英文名称 Scene C*/
	private final static int SCENE_INDEX_C = 2;
	/** 场景序号D ，英文名称 Scene D*/
	private final static int SCENE_INDEX_D = 3;
	/** 场景序号E ，英文名称 Scene E*/
	private final static int SCENE_INDEX_E = 4;
	/** 场景序号F ，英文名称 Scene F*/
	protected final static int SCENE_INDEX_F = 5;
	/** 场景序号G ，英文名称 Scene G*/
	protected final static int SCENE_INDEX_G = 6;
	/** 场景序号H ，英文名称 Scene H*/
	protected final static int SCENE_INDEX_H = 7;

	private SceneDataManager() {
	}

	@Override
	protected int getSceneMinSHowSize() {
		return YL_SCENE_MIN_SHOW_SIZE;
	}
	private final static int YL_SCENE_MIN_SHOW_SIZE = 8;

	@Override
	public int getScenePageSize() {
		return YL_SCENE_PAGE_SIZE;
	}
	private final static int YL_SCENE_PAGE_SIZE = 6;

	/**
	 * Double-checked lazy creation. The volatile field means other threads see the instance only
	 * once it is fully built.
	 */
	public static SceneDataManager getManager() {
		if(sNbManager == null) {
			synchronized (SceneDataManager.class) {
				if(sNbManager == null) {
					sNbManager = new SceneDataManager();
				}
			}
		}
		return sNbManager;
	}

	/**
	 * 继承自父类,修改了英文数字对应的描述
	 */
	@Override
	public String getDefaultDesc(int idx) {
		String desc = "";
		switch (idx) {
			case SCENE_INDEX_A:
			case SCENE_INDEX_B:
			case SCENE_INDEX_C:
			case SCENE_INDEX_D:
			case SCENE_INDEX_E:
				desc = super.getDefaultDesc(idx);;
				break;
			case SCENE_INDEX_F:
				desc = "F";
				break;
			case SCENE_INDEX_G:
				desc = "G";
				break;
			case SCENE_INDEX_H:
				desc = "H";
				break;
			// Indexes outside 0 to 7 keep the initial description instead of the parent's.
			default:
				break;
		}
		return desc;
	}
}
