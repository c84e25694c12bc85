/*
 * Reuses PostingImageAdapter's bitmap grid with no changes, handing the caller's bitmap list
 * straight to it.
 */
package com.seldavik.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * 企业资质照片的缩略图（AptitudeverifyCompanyActivity 的照片网格），行与拍照下单的照片相同
 */
public class CampostImageAdapter extends PostingImageAdapter {

    public CampostImageAdapter(Context context, ArrayList<Bitmap> bits) {
        super(context, bits);
    }
}
