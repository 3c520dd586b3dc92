package com.miviren.feedback;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;

class DialogView extends ScrollView {
    private Runnable positiveAction;
    private Runnable negativeAction;

    DialogView(Context context) {
        this(context, null, 0 /*defStyleAttr*/);
    }

    DialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, Integer.parseInt("0") != 0 ? null : context.getResources().getDisplayMetrics());
    }

    private final Drawable createButtonBackground(Context c) {
        Paint backPrint;
        ShapeDrawable buttonRect;
        final float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, c.getResources().getDisplayMetrics());
        final float[] outerR = new float[8];
        Arrays.fill(outerR, Integer.parseInt("0") != 0 ? 1 : radius);
        final RoundRectShape r = Integer.parseInt("0") != 0 ? null : new RoundRectShape(outerR, null, outerR);
        buttonRect = Integer.parseInt("0") != 0 ? null : new ShapeDrawable(r);
        backPrint = Integer.parseInt("0") != 0 ? null : buttonRect.getPaint();
        backPrint.setColor(0xff00da0f);
        buttonRect.getPaint().setStyle(Paint.Style.FILL);
        buttonRect.getPaint().setAntiAlias(true);

        return buttonRect;
    }

    private final void initLayout() {
        final Context context = getContext();

        final LinearLayout root = Integer.parseInt("0") != 0 ? null : new LinearLayout(context);
        root.setPadding(Integer.parseInt("0") != 0 ? 1 : dpToPx(context, 20),
                dpToPx(context, 20),
                dpToPx(context, 20),
                dpToPx(context, 20));
        root.setOrientation(LinearLayout.VERTICAL);

        addView(root,
                Integer.parseInt("0") != 0 ? 1 : ViewGroup.LayoutParams.WRAP_CONTENT,
                Integer.parseInt("0") != 0 ? 1 : ViewGroup.LayoutParams.WRAP_CONTENT
        );

        root.addView(createHeader(),
                Integer.parseInt("0") != 0 ? 1 : ViewGroup.LayoutParams.MATCH_PARENT,
                Integer.parseInt("0") != 0 ? 1 : ViewGroup.LayoutParams.WRAP_CONTENT
        );

        final LinearLayout.LayoutParams bodyParams = Integer.parseInt("0") != 0 ? null : new LinearLayout.LayoutParams(
                Integer.parseInt("0") != 0 ? 1 : ViewGroup.LayoutParams.WRAP_CONTENT,
                Integer.parseInt("0") != 0 ? 1 : ViewGroup.LayoutParams.WRAP_CONTENT
        );
        bodyParams.topMargin = Integer.parseInt("0") != 0 ? 1 : dpToPx(context, 21);
        bodyParams.bottomMargin = Integer.parseInt("0") != 0 ? 1 : dpToPx(context, 16);
        root.addView(createBody(), bodyParams);

        root.addView(createFooter(),
                Integer.parseInt("0") != 0 ? 1 : ViewGroup.LayoutParams.MATCH_PARENT,
                Integer.parseInt("0") != 0 ? 1 : ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private final void addButton(LinearLayout footer, String label, boolean positive, final Runnable action) {
        final LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                Integer.parseInt("0") != 0 ? 1 : LinearLayout.LayoutParams.MATCH_PARENT,
                Integer.parseInt("0") != 0 ? 1 : LinearLayout.LayoutParams.WRAP_CONTENT
        );
        final Button button = new Button(footer.getContext(), null, android.R.attr.buttonBarButtonStyle);
        if (positive) {
            button.setTextColor(Color.WHITE);
            final Drawable buttonRect = createButtonBackground(Integer.parseInt("0") != 0 ? null : footer.getContext());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (Integer.parseInt("0") == 0) {
                    button.setBackground(buttonRect);
                }
            } else {
                button.setBackgroundDrawable(buttonRect);
            }
        }
        button.setAllCaps(false);
        if (Integer.parseInt("0") == 0) {
            button.setText(label);
        }
        if (Integer.parseInt("0") == 0) {
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.run();
                }
            });
        }
        footer.addView(button, btnParams);
    }

    private final View createHeader() {
        final Context context = getContext();
        LinearLayout.LayoutParams headerParams;
        final LinearLayout header = Integer.parseInt("0") != 0 ? null : new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        if (Integer.parseInt("0") == 0) {
            header.setGravity(Gravity.CENTER_VERTICAL);
        }

        final ImageView icon = Integer.parseInt("0") != 0 ? null : new ImageView(context);

        icon.setImageDrawable(Integer.parseInt("0") != 0 ? null : DeviceInfo.getAppIcon());
        header.addView(
                icon,
                dpToPx(context, 48),
                dpToPx(context, 48)
        );

        final TextView title = Integer.parseInt("0") != 0 ? null : new TextView(context);
        title.setText(Integer.parseInt("0") != 0 ? null :
                String.format(
                        StringDecoder.decode("Qbdjefi-z`04#7g", 6),
                        DeviceInfo.getAppLabel()
                )
        );
        headerParams = Integer.parseInt("0") != 0 ? null : new LinearLayout.LayoutParams(
                Integer.parseInt("0") != 0 ? 1 : ViewGroup.LayoutParams.WRAP_CONTENT,
                Integer.parseInt("0") != 0 ? 1 : ViewGroup.LayoutParams.WRAP_CONTENT
        );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            headerParams.setMarginStart(Integer.parseInt("0") != 0 ? 1 :
                    dpToPx(context, 16)
            );
        } else {
            headerParams.leftMargin = Integer.parseInt("0") != 0 ? 1 :
                    dpToPx(context, 16);
        }

        if (Integer.parseInt("0") == 0) {
            title.setTextSize(20);
        }

        header.addView(title, headerParams);

        return header;
    }

    private final View createBody() {
        final Context context = getContext();
        final LinearLayout body = Integer.parseInt("0") != 0 ? null : new LinearLayout(context);
        if (Integer.parseInt("0") == 0) {
            body.setOrientation(LinearLayout.VERTICAL);
        }

        final TextView about = Integer.parseInt("0") != 0 ? null : new TextView(context);
        if (Integer.parseInt("0") == 0) {
            about.setTextSize(15);
        }
        if (Integer.parseInt("0") == 0) {
            about.setText(Integer.parseInt("0") != 0 ? null :
                    String.format(
                            StringDecoder.decode("\u00041*2a70!e)!hl{o?m'<p7 61u91x:2:.:;\u007fio\"f|fnffno+jb|/cptvxl6bkpt|<nqre!me$|irz)nnzdmj7b2aqfybjz\u007fh<5Iv\u0006(b\"*!f1-;3k $#&$46s70:;-5;)|9?+!hl", 221),
                            DeviceInfo.getAppLabel()
                    )
            );
        }

        body.addView(about);

        final TextView privacyPolicy = Integer.parseInt("0") != 0 ? null : new TextView(context);
        if (Integer.parseInt("0") == 0) {
            privacyPolicy.setTextSize(15);
        }
        if (Integer.parseInt("0") == 0) {
            privacyPolicy.setText(Integer.parseInt("0") != 0 ? null :
                    Html.fromHtml(StringDecoder2.decode(184, "Hu\u007fzox>l%$b,17f{)i\"9)+sm8%&#'oyx7!#7=?-q).m/!\"'+g98\":,-6}!=?=6/uf\t(2*<=& Qmomf\u007f;'h4+mcj/,p2{fpp*:qnoln$0/nzzhddt&`e$`hin|>wfxt4)]LVZ 2\u007f!`'-1d#35<!/9l$ )?#?2 <99v"))
            );
        }
        if (Integer.parseInt("0") == 0) {
            privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        }
        final LinearLayout.LayoutParams privacyPolicyParams = Integer.parseInt("0") != 0 ? null : new LinearLayout.LayoutParams(
                Integer.parseInt("0") != 0 ? 1 : ViewGroup.LayoutParams.WRAP_CONTENT,
                Integer.parseInt("0") != 0 ? 1 : ViewGroup.LayoutParams.WRAP_CONTENT
        );
        privacyPolicyParams.topMargin = Integer.parseInt("0") != 0 ? 1 : dpToPx(context, 21);
        privacyPolicyParams.bottomMargin = Integer.parseInt("0") != 0 ? 1 : dpToPx(context, 21);
        body.addView(privacyPolicy, privacyPolicyParams);

        final TextView disable = Integer.parseInt("0") != 0 ? null : new TextView(context);
        if (Integer.parseInt("0") == 0) {
            disable.setTextSize(15);
        }
        if (Integer.parseInt("0") == 0) {
            disable.setText(Html.fromHtml(
                    StringDecoder2.decode(159, "#b?[lq%eff)gjblij0ezvgp6d}mnrrzm?)/b7, f*-'?k ,:*\"\u007fn|6k")
            ));
        }

        body.addView(disable);

        return body;
    }

    private final View createFooter() {
        final Context context = getContext();
        final LinearLayout footer = Integer.parseInt("0") != 0 ? null : new LinearLayout(context);
        if (Integer.parseInt("0") == 0) {
            footer.setOrientation(LinearLayout.VERTICAL);
        }
        if (Integer.parseInt("0") == 0) {
            footer.setGravity(Gravity.END);
        }

        if (Integer.parseInt("0") == 0) {
            addButton(footer, StringDecoder2.decode(1519, "\u0006p05!10"), true,
                    new Runnable() {
                        @Override
                        public void run() {
                            if (positiveAction != null) {
                                positiveAction.run();
                            }
                        }
                    });
        }
        if (Integer.parseInt("0") == 0) {
            addButton(footer, StringDecoder2.decode(4, "M%bn{hmyih"), false,
                    new Runnable() {
                        @Override
                        public void run() {
                            if (negativeAction != null) {
                                negativeAction.run();
                            }
                        }
                    });
        }

        return footer;
    }

    final void setPositiveAction(Runnable positiveAction) {
        this.positiveAction = positiveAction;
    }

    final void setNegativeAction(Runnable negativeAction) {
        this.negativeAction = negativeAction;
    }
}
