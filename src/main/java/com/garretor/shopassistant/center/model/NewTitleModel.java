/*
 * Update note text paired with the image shown for it.
 */
package com.garretor.shopassistant.center.model;

public class NewTitleModel {
  public String title;//更新说明
  public String image;//更新说明对应的图片
}
