package com.teltario.aihome.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The content filter's app catalogue as the router sends it (JSON, read with Gson): the main
 * categories, the categories (each under one main category) and the apps (each under one or more
 * categories, "2, 5"). Names come per language code ("EN", "TW", ...), English the fallback. The
 * screens keep their selection state on the copies that ContentArkDataManager makes.
 */
public class ArkAppList {
    @SerializedName("main_category")
    public List<Category> mainCategory = new ArrayList<>();
    @SerializedName("category")
    public List<Category> category = new ArrayList<>();
    @SerializedName("app_list")
    public List<App> appList = new ArrayList<>();

    static String nameFor(Map<String, String> names, String language) {
        if (names == null) {
            return "";
        }
        String name = names.get(language);
        if (name == null || name.isEmpty()) {
            name = names.get("EN");
        }
        return name != null ? name : "";
    }

    public static class Category {
        /** One id, or several joined by "," for a category that stands for more than one. */
        public String id = "";
        @SerializedName("main_category_id")
        public String mainCategoryId = "";
        public Map<String, String> name;
        /** "0" keeps the category off the screen. */
        public String display = "1";
        public transient List<App> apps = new ArrayList<>();
        public transient int selectedState = 0;
        public transient boolean isExpanded = false;

        public Category() {
        }

        /** A copy with its own apps and selection state. */
        public Category(Category other) {
            id = other.id;
            mainCategoryId = other.mainCategoryId;
            name = other.name;
            display = other.display;
            selectedState = other.selectedState;
            isExpanded = other.isExpanded;
            apps = new ArrayList<>();
            if (other.apps != null) {
                for (App app : other.apps) {
                    apps.add(new App(app));
                }
            }
        }

        public boolean isDisplay() {
            return !"0".equals(display);
        }

        public String getId() {
            return id;
        }

        public int getSelectedState() {
            return selectedState;
        }

        public String getDisplayName(String language) {
            return nameFor(name, language);
        }
    }

    public static class App {
        @SerializedName("app_id")
        public String appId = "";
        @SerializedName("category_id")
        public String categoryId;
        public Map<String, String> name;
        public transient boolean isSelected = false;

        public App() {
        }

        public App(App other) {
            appId = other.appId;
            categoryId = other.categoryId;
            name = other.name;
            isSelected = other.isSelected;
        }

        public String getAppId() {
            return appId;
        }

        public String getDisplayName(String language) {
            return nameFor(name, language);
        }
    }
}
