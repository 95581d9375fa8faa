/*
 * Keeps a static reference to the Application object so static code can reach a Context.
 */
package com.evvoria.ilocallife.common;

import android.app.Application;
import android.content.Context;

public class MyApplication  extends Application
{
 
 
 // 全局的单例对象    
 private static MyApplication sApplication;
 public static MyApplication getInstance() {
   return sApplication;
 }
 
  
 /**
  * 获取产生此类的上下文（静态方法中使用该方法可获取上下文）
  *
  * @return the application context
  */
 public static  Context getContext() {
     return sApplication;
 }
 
 /**
  * Assigned in the constructor, so getInstance and getContext return null until the framework has
  * built this object.
  */
 public MyApplication(){
  sApplication = this;
 }
}
