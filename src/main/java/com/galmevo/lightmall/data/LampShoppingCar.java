/*
 * Shopping cart of products selected from a snapshot of the full product list, persisted as ids
 * joined by "_" in the local store. The constructor copies the list and restores the saved
 * selection. Add and remove change only the in-memory selection until saveProductList() writes it
 * back. Membership relies on LampProduct equality by id, and addProduct adds a product at most
 * once.
 */
package com.galmevo.lightmall.data;

import android.support.annotation.NonNull;

import com.galmevo.lightmall.comm.LocalStore;
import com.galmevo.wukit.storage.ISharedPrf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LampShoppingCar {
    private static final String KEY_LAMP_SHOPPING_SAVE = "key.lamp.shopping.save";
    private static final String KEY_SPACE = "_";

    private List<LampProduct> mAllLampProduct = new ArrayList<>();
    private List<LampProduct> mSelectedLamp = new ArrayList<>();

    /**
     * The given list is copied, so later changes to it do not affect which ids can be restored or
     * added.
     */
    LampShoppingCar(List<LampProduct> allLampProduct) {
        if (allLampProduct != null) {
            mAllLampProduct.addAll(allLampProduct);
        }
        initSelectedList();
    }

    private void initSelectedList() {
        ISharedPrf sharedPrf = LocalStore.getLocalStoreImpl();
        String selectedStr = sharedPrf.take(KEY_LAMP_SHOPPING_SAVE, "");
        if (selectedStr.isEmpty()) {
            mSelectedLamp.clear();
            return;
        }
        String[] ids = selectedStr.split(KEY_SPACE);
        int[] selectedId = new int[ids.length];
        Arrays.fill(selectedId, 0);
        for (int i = 0; i < ids.length; i++) {
            try {
                // An id that fails to parse keeps its 0 from the fill above and is then looked up
                // like any other id.
                selectedId[i] = Integer.valueOf(ids[i]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int id : selectedId) {
            for (LampProduct item : mAllLampProduct) {
                // Saved ids with no product in the current list are skipped.
                if (item.getId() == id) {
                    mSelectedLamp.add(item);
                    break;
                }
            }
        }
    }

    @NonNull
    public List<LampProduct> getLampList() {
        return new ArrayList<>(mSelectedLamp);
    }

    public int getLampSize() {
        return mSelectedLamp.size();
    }

    public boolean isAdded(@NonNull LampProduct product) {
        return mSelectedLamp.contains(product);
    }

    public void addProduct(@NonNull LampProduct product) {
        if (!isAdded(product)) {
            mSelectedLamp.add(product);
        }
    }

    /**
     * Looks the id up in the full list; an unknown id leaves the cart unchanged.
     */
    public void addProduct(int id) {
        LampProduct product = null;
        for (LampProduct item : mAllLampProduct) {
            if (item.getId() == id) {
                product = item;
                break;
            }
        }
        if (product != null) {
            addProduct(product);
        }
    }

    public void removeProduct(@NonNull LampProduct product) {
        mSelectedLamp.remove(product);
    }

    public void removeProdect(int id) {
        LampProduct product = null;
        for (LampProduct item : mSelectedLamp) {
            if (item.getId() == id) {
                product = item;
                break;
            }
        }
        removeProduct(product);
    }

    public void clearShoppingCar() {
        mSelectedLamp.clear();
    }

    /**
     * Writes ids in selection order, with the separator only between them: ids 3, 7 and 12 save as
     * "3_7_12". An empty cart saves "", which the constructor reads back as no selection.
     */
    public void saveProductList() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mSelectedLamp.size(); i++) {
            builder.append(mSelectedLamp.get(i).getId());
            if (i != mSelectedLamp.size() - 1) {
                builder.append(KEY_SPACE);
            }
        }
        ISharedPrf sharedPrf = LocalStore.getLocalStoreImpl();
        sharedPrf.save(KEY_LAMP_SHOPPING_SAVE, builder.toString());
    }
}
