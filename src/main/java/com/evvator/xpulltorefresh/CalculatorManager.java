/*
 * Keeps an ordered registry of Calculator classes and builds one for a given scrolling view by
 * reflection. findCalculator walks the list from front to back and returns the first class whose
 * superclass's first type argument the view is an instance of, so list order decides which class
 * wins when several match. createCalculator then calls that class's public constructor taking a
 * PullToRefreshLayout and that type argument. Each registered class must directly extend a
 * parameterized type, or the cast to ParameterizedType fails.
 */
package com.evvator.xpulltorefresh;

import android.view.View;

import com.evvator.xpulltorefresh.calculator.Calculator;
import com.evvator.xpulltorefresh.calculator.CoordinatorLayoutCalculator;
import com.evvator.xpulltorefresh.calculator.ListViewCalculator;
import com.evvator.xpulltorefresh.calculator.NestedScrollViewCalculator;
import com.evvator.xpulltorefresh.calculator.RecyclerViewCalculator;
import com.evvator.xpulltorefresh.calculator.ScrollViewCalculator;
import com.evvator.xpulltorefresh.calculator.ScrollingViewCalculator;
import com.evvator.xpulltorefresh.calculator.WebViewCalculator;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.util.LinkedList;

public class CalculatorManager {

    /**
     * A shared static list: push puts a class ahead of the built-in ones so it is tried first, and
     * add appends it so it is tried last.
     */
    public static final LinkedList<Class> sCalculatorList = new LinkedList<>();

    static {
        add(ListViewCalculator.class);
        add(NestedScrollViewCalculator.class);
        add(RecyclerViewCalculator.class);
        add(ScrollViewCalculator.class);
        add(WebViewCalculator.class);
        add(ScrollingViewCalculator.class);
        add(CoordinatorLayoutCalculator.class);
    }

    public static void push(Class clazz) {
        sCalculatorList.push(clazz);
    }

    public static void add(Class clazz) {
        sCalculatorList.add(clazz);
    }

    public static Class findCalculator(Object view) {

        for (Class calculator : sCalculatorList) {
            Class<?> type = (Class<?>) (((ParameterizedType) calculator.getGenericSuperclass()).getActualTypeArguments()[0]);
            if (type.isInstance(view)) {
                return calculator;
            }
        }

        // Null when no registered type accepts the view, including a null view, since isInstance
        // is false for null.
        return null;
    }

    public static Calculator createCalculator(Class clazz, PullToRefreshLayout container, View scrollView) {
        Class type = (Class) ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
        Constructor constructor = null;
        try {
            // getConstructor matches parameter types exactly, so the constructor must declare
            // exactly the type-argument class, not a subtype or supertype of it.
            constructor = clazz.getConstructor(PullToRefreshLayout.class, type);
            return (Calculator) constructor.newInstance(container, scrollView);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
        return null;
    }
}
