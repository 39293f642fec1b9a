package com.vallevel.rbt.baseline;

import java.util.ArrayList;
import java.util.List;

public final class BuildConfig {

    public static final List<String> SUPPORTED_LANGUAGES = new ArrayList<String>() {{
        add("en");
        add("ar");
        add("hi");
    }};


}
