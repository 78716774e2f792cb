/*
 * Static factories for the framework's RecyclerView adapters, each built with its own new
 * SimpleHolderFactory; the private constructor blocks instances.
 */
package com.galmevo.view.recyview;

public final class SimpleAdapterHelper {

    private SimpleAdapterHelper(){
    }

    /**
     * 创建一个基础的RecyclerView的Adapter
     */
    public static BaseRecyclerAdapter recyclerAdapter(){
        return new BaseRecyclerAdapter(new SimpleHolderFactory());
    }

    /**
     * 创建一个基础的可展开的RecyclerView的Adapter
     */
    public static BaseExpandableAdapter recyclerExpandableAdapter(){
        return new BaseExpandableAdapter(new SimpleHolderFactory());
    }

    /**
     * 创建一个基础的可无限循环的RecyclerView的Adapter
     */
    public static SimpleLoopAdapter loopAdapter(){
        return new SimpleLoopAdapter(new SimpleHolderFactory());
    }

    /**
     * 可拖拽的RecyclerView的Adapter
     */
    public static SimpleDragAdapter dragAdapter(){
        return new SimpleDragAdapter(new SimpleHolderFactory());
    }

    /**
     * Creates an expandable adapter that also supports long-press drag and swipe-to-remove.
     */
    public static SimpleExpandableDragAdapter expandableDragAdapter(){
        return new SimpleExpandableDragAdapter(new SimpleHolderFactory());
    }
}
