// Stand-in for citypickerview (com.lljjcoder): a bottom Dialog with province, city and district columns over a small built-in list; confirm hands the three choices to the OnCityItemClickListener.
package com.lljjcoder.style.citypickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import java.util.ArrayList;
import java.util.List;

public class CityPickerView {

    /** "province|city:district,district;city:district,...". */
    private static final String[] AREAS = {
            "北京市|北京市:东城区,西城区,朝阳区,海淀区",
            "上海市|上海市:黄浦区,徐汇区,浦东新区,青浦区",
            "天津市|天津市:和平区,南开区,河西区",
            "重庆市|重庆市:渝中区,江北区,沙坪坝区",
            "广东省|广州市:天河区,越秀区,海珠区;深圳市:福田区,南山区,罗湖区",
            "浙江省|杭州市:上城区,西湖区,滨江区;宁波市:海曙区,鄞州区",
            "江苏省|南京市:玄武区,鼓楼区;苏州市:姑苏区,吴中区",
            "四川省|成都市:锦江区,武侯区,青羊区",
    };
    /** Offered when CityConfig.setShowGAT(true). */
    private static final String[] GAT_AREAS = {
            "香港特别行政区|香港岛:中西区,湾仔区",
            "澳门特别行政区|澳门半岛:花地玛堂区,大堂区",
            "台湾省|台北市:中正区,大安区",
    };

    private Context context;
    private CityConfig config = new CityConfig.Builder().build();
    private OnCityItemClickListener listener;
    private List<String[]> areas;
    private NumberPicker provinceColumn;
    private NumberPicker cityColumn;
    private NumberPicker districtColumn;

    /**
     * This stub only stores the context here. The library's init also preloads its bundled data
     * for all provinces, cities and districts. This stub offers just the few entries in AREAS,
     * plus GAT_AREAS, when showCityPicker runs.
     */
    public void init(Context context) {
        this.context = context;
    }

    public void setConfig(CityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void showCityPicker() {
        areas = new ArrayList<>();
        for (String area : AREAS) {
            areas.add(area.split("\\|"));
        }
        if (config.showGAT) {
            for (String area : GAT_AREAS) {
                areas.add(area.split("\\|"));
            }
        }

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(parse(config.titleBackgroundColor, Color.WHITE));
        TextView cancel = text(config.cancelText, config.cancelTextSize, config.cancelTextColor);
        TextView title = text(config.title, config.titleTextSize, config.titleTextColor);
        title.setGravity(Gravity.CENTER);
        TextView confirm = text(config.confirmText, config.confirmTextSize, config.confirmTextColor);
        titleBar.addView(cancel);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(confirm);
        panel.addView(titleBar);

        // Three columns are always built, because this stub never reads config.wheelType; in the
        // library, the PRO and PRO_CITY types show fewer columns.
        LinearLayout columns = new LinearLayout(context);
        columns.setGravity(Gravity.CENTER);
        provinceColumn = column(columns, config.provinceCyclic);
        cityColumn = column(columns, config.cityCyclic);
        districtColumn = column(columns, config.districtCyclic);
        panel.addView(columns);

        String[] provinces = new String[areas.size()];
        for (int i = 0; i < provinces.length; i++) {
            provinces[i] = areas.get(i)[0];
        }
        fill(provinceColumn, provinces, config.province);
        fillCities(config.city, config.district);
        provinceColumn.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillCities(null, null);
            }
        });
        cityColumn.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillDistricts(null);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    // Each bean here carries only the name shown in its column, while the
                    // library's beans also carry an id.
                    listener.onSelected(new ProvinceBean(shown(provinceColumn)),
                            new CityBean(shown(cityColumn)), new DistrictBean(shown(districtColumn)));
                }
            }
        });

        dialog.setContentView(panel);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (!config.showBackground) {
                window.setDimAmount(0f);
            }
        }
        dialog.show();
    }

    private String[] cityEntries() {
        return areas.get(provinceColumn.getValue())[1].split(";");
    }

    private void fillCities(String city, String district) {
        String[] entries = cityEntries();
        String[] cities = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            cities[i] = entries[i].split(":")[0];
        }
        fill(cityColumn, cities, city);
        fillDistricts(district);
    }

    private void fillDistricts(String district) {
        fill(districtColumn, cityEntries()[cityColumn.getValue()].split(":")[1].split(","), district);
    }

    private static void fill(NumberPicker column, String[] names, String selected) {
        column.setDisplayedValues(null);
        column.setMinValue(0);
        column.setMaxValue(names.length - 1);
        column.setDisplayedValues(names);
        int index = 0;
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(selected)) {
                index = i;
            }
        }
        column.setValue(index);
    }

    private static String shown(NumberPicker column) {
        return column.getDisplayedValues()[column.getValue()];
    }

    private NumberPicker column(LinearLayout parent, boolean cyclic) {
        NumberPicker column = new NumberPicker(context);
        column.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        column.setWrapSelectorWheel(cyclic);
        parent.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return column;
    }

    private TextView text(String text, int sizeSp, String color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(parse(color, Color.BLACK));
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    private static int parse(String color, int fallback) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
