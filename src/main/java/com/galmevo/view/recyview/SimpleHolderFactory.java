/*
 * Holder factory that inflates the layout, then resolves a BaseHolder subclass first from the root
 * view's string tag and otherwise by searching around the data class. It builds the holder through
 * its (View) constructor by reflection. Any failure to resolve or construct ends in an
 * IllegalStateException naming the layout or class.
 */
package com.galmevo.view.recyview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;

/**
 * 默认的Holder工厂: 加载布局, 由布局根View的android:tag(Holder的类名, 内部类可写'$'或'.')反射创建Holder.
 * 布局无Tag时, 取数据类中(或包含数据类的)BaseHolder子类, 或同包中名为XxxHolder(数据为XxxData)的Holder.
 */
public class SimpleHolderFactory extends BaseHolderFactory {

    @NonNull
    @Override
    public BaseHolder createHolder(@NonNull ViewGroup parent, int layoutId, @Nullable BaseHolderData typeData) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        Class<?> holderClass = null;
        Object tag = itemView.getTag();
        if (tag instanceof String && !((String) tag).isEmpty()) {
            holderClass = loadClass((String) tag);
        }
        if (holderClass == null && typeData != null) {
            holderClass = findHolderClass(typeData.getClass());
        }
        // Also rejects a tag naming a class that exists but is not a BaseHolder.
        if (holderClass == null || !BaseHolder.class.isAssignableFrom(holderClass)) {
            throw new IllegalStateException("no holder for layout 0x" + Integer.toHexString(layoutId)
                    + ", tag=" + tag);
        }
        try {
            Constructor<?> constructor = holderClass.getDeclaredConstructor(View.class);
            // Lets private and package-private constructors be used. A non-static inner class has
            // no (View) constructor, because its constructor takes the outer instance first, so it
            // fails above and is reported.
            constructor.setAccessible(true);
            return (BaseHolder) constructor.newInstance(itemView);
        } catch (Exception e) {
            throw new IllegalStateException("cannot create holder " + holderClass.getName(), e);
        }
    }

    /** 按类名加载, 内部类写作'.'时逐级换成'$'再试 */
    @Nullable
    private static Class<?> loadClass(String name) {
        String tryName = name.trim();
        while (true) {
            try {
                return Class.forName(tryName);
            } catch (ClassNotFoundException e) {
                // Each miss turns the last remaining dot into '$'. Example: "a.b.Outer.Inner" then
                // "a.b.Outer$Inner", then "a.b$Outer$Inner", and null once no dot is left.
                int dot = tryName.lastIndexOf('.');
                if (dot < 0) {
                    return null;
                }
                tryName = tryName.substring(0, dot) + '$' + tryName.substring(dot + 1);
            }
        }
    }

    /** 数据类(及其父类)中声明的Holder, 或包含数据类的Holder */
    @Nullable
    private static Class<?> findHolderClass(Class<?> dataClass) {
        // Walks from the data class up through its superclasses, stopping before BaseHolderData
        // itself.
        for (Class<?> c = dataClass; c != null && c != BaseHolderData.class; c = c.getSuperclass()) {
            for (Class<?> inner : c.getDeclaredClasses()) {
                // Takes the first non-abstract holder nested in the class; the order of
                // getDeclaredClasses is not specified.
                if (BaseHolder.class.isAssignableFrom(inner) && !Modifier.isAbstract(inner.getModifiers())) {
                    return inner;
                }
            }
            Class<?> outer = c.getEnclosingClass();
            if (outer != null && BaseHolder.class.isAssignableFrom(outer) && !Modifier.isAbstract(outer.getModifiers())) {
                return outer;
            }
            // A holder in its own file is named after the data: XxxData -> XxxHolder.
            String name = c.getName();
            if (name.endsWith("Data")) {
                // Example: "com.x.FooData" tries "com.x.FooHolder"; a nested "a.Outer$FooData"
                // tries "a.Outer$FooHolder".
                Class<?> named = loadClass(name.substring(0, name.length() - 4) + "Holder");
                if (named != null && BaseHolder.class.isAssignableFrom(named)) {
                    return named;
                }
            }
        }
        return null;
    }
}
