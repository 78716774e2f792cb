/*
 * Tests for the lamp shop. Each test loads the product list into the WebLampManager singleton and
 * drives the shop's pages over that data. The singleton's lamp list and shopping car are shared by
 * every page a test opens, so a change made through the car is visible on the next page opened.
 * texts() and items() read a page's visible strings and its list's item data, and runFor() gives
 * asynchronous loading and drawing time to finish before they are read.
 */
package com.galmevo.lightmall;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.galmevo.apps.AppsTest;
import com.galmevo.lightmall.data.LampShoppingCar;
import com.galmevo.lightmall.data.WebLampManager;
import com.galmevo.lightmall.ui.LightDetailFragment;
import com.galmevo.lightmall.ui.LightMallTabFragment;
import com.galmevo.lightmall.ui.LightSearchFragment;
import com.galmevo.lightmall.ui.LightShopCarFragment;
import com.galmevo.lightmall.ui.holder.MallProductData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The lamp shop, against the shop's stand-in server (lamps.json): browse by room, search,
 * details, the wish list and clearing it.
 */
public class LightMallTest extends AppsTest {

    /**
     * Starts the product request and waits until the singleton holds the four lamps the tests
     * expect. Every count in this class rests on that total, so it must change if the served list
     * changes.
     */
    private WebLampManager loadShop() throws Exception {
        final WebLampManager shop = WebLampManager.getInstance();
        shop.requestProductList();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return shop.getLampList().size() == 4;
            }
        });
        assertEquals(4, shop.getLampList().size());
        return shop;
    }

    @Test
    public void browseLampsByRoom() throws Exception {
        // No request is sent here: opening the tab page is what loads the list, and the test waits
        // on the singleton it fills.
        LightMallTabFragment page = openPage(LightMallTabFragment.class, new Bundle());
        final WebLampManager shop = WebLampManager.getInstance();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return shop.getLampList().size() == 4;
            }
        });
        List<String> rooms = shop.getSpaceList();
        assertTrue(rooms.toString(), rooms.contains("Living room") && rooms.contains("Study"));
        // Two of the four lamps are listed under Bedroom, which shows that one room can hold
        // several lamps.
        assertEquals(2, shop.getLampListBySpace("Bedroom").size());
        // Waits for the page to draw the loaded list before its texts and items are read.
        runFor(1000);
        List<String> texts = texts(page.getView());
        assertTrue(texts.toString(), texts.contains("Show all") && texts.contains("Kitchen"));
        assertTrue(!items(page.getView(), MallProductData.class).isEmpty());
    }

    @Test
    public void searchLamps() throws Exception {
        loadShop();
        LightSearchFragment page = openPage(LightSearchFragment.class, new Bundle());
        EditText edit = (EditText) page.getActivity().findViewById(R.id.ltml_search_edit);
        edit.setText("Aluminium");
        // onEditorAction with the search action runs the field's editor listener the way the
        // keyboard's search key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        runFor(500);
        assertEquals(2, items(page.getView(), MallProductData.class).size());

        // The browse page's "Show all" label doubles as a search term that returns all four lamps.
        edit.setText("Show all");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        runFor(500);
        assertEquals(4, items(page.getView(), MallProductData.class).size());

        edit.setText("chandelier");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        runFor(500);
        assertTrue(items(page.getView(), MallProductData.class).isEmpty());
        // A search with no hits empties the list and shows the "No lamps found" text instead.
        assertTrue(texts(page.getView()).contains("No lamps found"));
    }

    /**
     * Opens a lamp's detail page. The integer under IDX is compared against lamp ids, as lamp 2 is
     * in addAndRemoveALampInTheWishList.
     */
    private LightDetailFragment openDetail(int id) throws Exception {
        Bundle args = new Bundle();
        args.putInt("IDX", id);
        return openPage(LightDetailFragment.class, args);
    }

    @Test
    public void lampDetails() throws Exception {
        loadShop();
        LightDetailFragment page = openDetail(3);
        List<String> texts = texts(page.getView());
        assertTrue(texts.toString(), texts.contains("Model:GM-D303 desk lamp"));
        assertTrue(texts.contains("Size:15×45mm"));
        // Besides model and size, the page is expected to show the text 1/2.
        assertTrue(texts.contains("1/2"));
    }

    @Test
    public void addAndRemoveALampInTheWishList() throws Exception {
        WebLampManager shop = loadShop();
        LightDetailFragment page = openDetail(2);
        // Two clicks, on the image and then on the row, toggle the lamp in the wish list. The same
        // pair on a freshly opened page removes it again.
        page.getView().findViewById(R.id.mall_shop_img).performClick();
        page.getView().findViewById(R.id.mall_shop_rel).performClick();
        runFor(500);
        LampShoppingCar car = shop.getShoppingCar();
        assertEquals(1, car.getLampSize());
        // The car's list holds Integer ids, so the value is unboxed before comparing with 2.
        assertEquals(2, (int) car.getLampList().get(0).getId());

        page = openDetail(2);
        page.getView().findViewById(R.id.mall_shop_img).performClick();
        page.getView().findViewById(R.id.mall_shop_rel).performClick();
        runFor(500);
        assertEquals(0, shop.getShoppingCar().getLampSize());
    }

    @Test
    public void clearTheWishList() throws Exception {
        WebLampManager shop = loadShop();
        LightShopCarFragment page = openPage(LightShopCarFragment.class, new Bundle());
        // an empty list asks nothing
        tapText(page.getActivity(), "Clear");
        // With an empty list, Clear must not open a confirmation dialog, so no dialog exists at
        // all.
        assertNull(ShadowDialog.getLatestDialog());

        LampShoppingCar car = shop.getShoppingCar();
        car.addProduct(1);
        car.addProduct(4);
        // The products are added directly and saved. The page is then opened again so it reads the
        // saved list rather than one already on screen.
        car.saveProductList();
        page = openPage(LightShopCarFragment.class, new Bundle());
        assertEquals(2, items(page.getView(), MallProductData.class).size());
        tapText(page.getActivity(), "Clear");
        // Clear asks for confirmation, and only OK empties both the car and the page's list.
        tapText(page.getActivity(), "OK");
        assertEquals(0, shop.getShoppingCar().getLampSize());
        assertTrue(items(page.getView(), MallProductData.class).isEmpty());
    }
}
