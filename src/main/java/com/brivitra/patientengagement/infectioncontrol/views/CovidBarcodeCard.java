/*
 * A card that shows a barcode image, with an optional number under it. The constructor inflates
 * the layout and keeps references to the image and number views. setBarcode fills them in, or
 * hides the whole card when no bitmap is given. applyTheme gives the image a white background with
 * a border in the theme's tint color.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.infectioncontrol.R;

public class CovidBarcodeCard extends LinearLayout {

    private ImageView barcodeImage;
    private MyChartTextView numberText;
    private View container;

    public CovidBarcodeCard(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        container = LayoutInflater.from(context).inflate(R.layout.covid_barcode, this);

        barcodeImage = container.findViewById(R.id.wp_covid_barcode_card_image);
        numberText = container.findViewById(R.id.wp_covid_barcode_card_set_number);
    }

    public void setBarcode(Bitmap barcode, String number) {
        // A null bitmap hides the whole card, number included. A null number only skips updating
        // numberText, so its visibility stays as it was.
        if (barcode == null) {
            this.setVisibility(GONE);
        } else {
            barcodeImage.setImageBitmap(barcode);
            if (number != null) {
                numberText.setText(number);
                numberText.setVisibility(VISIBLE);
            }
        }
    }

    public void applyTheme(IPETheme theme) {
        // Builds the background from a drawable loaded on each call. It gets a 2dp stroke,
        // converted to pixels and rounded, in the theme's tint color, and a white fill.
        GradientDrawable border = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.covid_barcode_border, null);
        if (border != null) {
            border.setStroke(Math.round(UiUtil.convertDPtoPX(getContext(), 2)), theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            border.setColor(getResources().getColor(R.color.wp_White));
            barcodeImage.setBackground(border);
        }
    }

    public void setBarcodeDescription(String description) {
        barcodeImage.setContentDescription(description);
    }
}
