/*
 * Represents one selectable entry and binds it in ChoseEquipHolder. The title goes to the text
 * view and a positive icon resource goes to the image. The check flag chooses between a
 * highlighted look and a dimmed one.
 */
package com.galmevo.base.cmpg.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class ChoseEquipData extends BaseHolderData {
	public int iconRid;
	public CharSequence title;
	public boolean check;

	@Override
	public int getLayoutId() {
		return R.layout.bsvw_chose_equip_item;
	}

	public static class ChoseEquipHolder extends BaseHolder<ChoseEquipData> {

		private ImageView imgVIcon;
		/**描述*/
		private TextView txtDesc;

		public ChoseEquipHolder(View convertView){
			super(convertView);
			imgVIcon = findViewById(R.id.imgv_chose_equip);
			txtDesc = findViewById(R.id.txt_chose_equip);
		}

		@Override
		public void onBindView(ChoseEquipData holderData, int position) {
			super.onBindView(holderData, position);

			txtDesc.setText(holderData.title);
			// A zero or negative id skips this call, so the image view keeps its current drawable.
			if(0 < holderData.iconRid){
				imgVIcon.setImageResource(holderData.iconRid);
			}
			// A checked entry is fully opaque and uses the theme's item-title color. An unchecked
			// entry drops to 30% opacity and uses the item-desc color. Each color call passes a
			// fixed fallback as its second argument.
			if(holderData.check){
				imgVIcon.setAlpha(1.0f);
				txtDesc.setTextColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_item_title,
						0xD9000000));
			}
			else{
				imgVIcon.setAlpha(0.3f);
				txtDesc.setTextColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_item_desc,
						0x99000000));
			}
		}
	}
}
