package com.teltario.aihome.family;

import android.content.Context;

import com.teltario.aihome.commonui.SelectedItemCheckBox;
import com.teltario.aihome.model.ArkAppList;
import com.teltario.aihome.util.AppUtil;
import com.teltario.engine.ASClient;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Builds the category and app tree from the app-list JSON and converts between it and comma/'>' id
 * strings. rawCategories and mainCategoryCount are static, so every instance shares the parsed
 * data.
 */
public class ContentArkDataManager {
    private static int mainCategoryCount = 0;
    private String appListJson = "";
    private Map<String, ArkAppList.App> appMap;
    private Map<String, ArkAppList.Category> categoryMap;
    private static List<ArkAppList.Category> rawCategories;
    private List<ArkAppList.Category> categories;

    /**
     * Each call builds a fresh list of new Category objects from rawCategories. It also replaces
     * the categories field that findCategoryById indexes.
     */
    private List<ArkAppList.Category> createCategories() {
        categories = rawCategories.stream().map(ArkAppList.Category::new).collect(Collectors.toList());
        return categories;
    }

    /**
     * Built once. Once appMap exists, later calls return early, so only the first non-null list is
     * indexed. If an app id appears more than once, the last one wins.
     */
    private void indexApps(List<ArkAppList.Category> data) {
        if (data == null || appMap != null) {
            return;
        }

        appMap = new HashMap<>();
        for (ArkAppList.Category category : data) {
            List<ArkAppList.App> apps = category.apps;
            if (apps == null) {
                continue;
            }

            for (ArkAppList.App app : apps) {
                appMap.put(app.getAppId(), app);
            }
        }
    }

    /**
     * Also built once. An id like "3, 7" is indexed under both "3" and "7".
     */
    private void indexCategories(List<ArkAppList.Category> data) {
        if (categoryMap != null || data == null) {
            return;
        }

        categoryMap = new HashMap<>();
        for (ArkAppList.Category category : data) {
            for (String key : category.getId().split(",")) {
                categoryMap.put(key.trim(), category);
            }
        }
    }

    /**
     * Leaves rawCategories null when the JSON is empty or parses to null. Callers read that as "no
     * data".
     */
    private void parseAppList() {
        if (appListJson == null || appListJson.isEmpty()) {
            return;
        }

        Gson gson = new Gson();
        ArkAppList appList = gson.fromJson(appListJson, ArkAppList.class);

        if (appList == null) {
            return;
        }

        // buildCategoryIdsString uses this as the number of '>'-separated groups.
        mainCategoryCount = appList.mainCategory.size();

        Map<String, List<ArkAppList.App>> appsByCategory = new HashMap<>();
        for (ArkAppList.App app : appList.appList) {
            String categoryId = app.categoryId;
            if (categoryId == null) {
                continue;
            }

            // An app with categoryId "2, 5" is filed under both "2" and "5". Both lists hold the
            // same App object.
            String[] categoryIds = categoryId.split(",");
            for (String id : categoryIds) {
                appsByCategory.computeIfAbsent(id.trim(), key -> new ArrayList<>()).add(app);
            }
        }

        // Only categories passing isDisplay are kept. Each gets its apps, or an empty list, so
        // later loops over category.apps need no null check.
        rawCategories = appList.category.stream().filter(ArkAppList.Category::isDisplay).peek(category -> {
            List<ArkAppList.App> apps = appsByCategory.get(category.id);
            category.apps = (apps == null) ? new ArrayList<>() : apps;
        }).collect(Collectors.toList());
    }

    public static String getCountryCode(Context context) {
        if (context == null) {
            return "EN";
        }

        String savedLanguage = AppUtil.getSavedLanguage(context);
        return mapLanguageToCountry(savedLanguage);
    }

    /**
     * Null or blank input falls back to the device locale's country. Input is trimmed and
     * lowercased first, so "PT-BR" matches "pt-br". Any language not listed gives "EN".
     */
    private static String mapLanguageToCountry(String language) {
        if(language == null) {
            return Locale.getDefault().getCountry();
        }

        language = language.trim().toLowerCase();
        if(language.isEmpty()) {
            return Locale.getDefault().getCountry();
        }

        String country;
        switch (language) {
            case "cs":
                country = "CZ";
                break;
            case "da":
                country = "DA";
                break;
            case "de":
                country = "DE";
                break;
            case "es":
                country = "ES";
                break;
            case "fi":
                country = "FI";
                break;
            case "fr":
                country = "FR";
                break;
            case "hu":
                country = "HU";
                break;
            case "it":
                country = "IT";
                break;
            case "ja":
                country = "JP";
                break;
            case "ko":
                country = "KR";
                break;
            case "ms":
                country = "MS";
                break;
            case "nl":
                country = "NL";
                break;
            case "no":
                country = "NO";
                break;
            case "pl":
                country = "PL";
                break;
            case "pt-br":
                country = "BR";
                break;
            case "ro":
                country = "RO";
                break;
            case "ru":
                country = "RU";
                break;
            case "sl":
                country = "SL";
                break;
            case "sv":
                country = "SV";
                break;
            case "th":
                country = "TH";
                break;
            case "tr":
                country = "TR";
                break;
            case "uk":
                country = "UK";
                break;
            case "zh-cn":
            case "zh":
                country = "CN";
                break;
            case "zh-hk":
            case "zh-tw":
                country = "TW";
                break;
            default:
                country = "EN";
                break;
        }
        return country;
    }

    private void markSelectedApps(List<ArkAppList.Category> categories, String content) {
        if (content == null || content.isEmpty()) {
            return;
        }

        // appMap stays null until indexApps has run, so this call must come before the lookups.
        indexApps(categories);

        // content is a comma list of app ids, such as "a1, b2". Ids not in appMap are ignored.
        for (String string : content.split(",")) {
            ArkAppList.App app = appMap.get(string.trim());
            if (app != null) {
                app.isSelected = true;
            }
        }
    }

    private void markSelectedCategories(List<ArkAppList.Category> categories, String content) {
        if (content == null || content.isEmpty()) {
            return;
        }

        indexCategories(categories);

        // Same comma format for category ids. Matching categories become fully checked, and
        // updateSelectionStates then selects their apps.
        for (String string : content.split(",")) {
            ArkAppList.Category category = categoryMap.get(string.trim());
            if (category != null) {
                category.selectedState = SelectedItemCheckBox.STATE_CHECKED;
            }
        }
    }

    public static void setRawCategories(List<ArkAppList.Category> data) {
        rawCategories = data;
    }

    /**
     * Returns a comma list of selected app ids with no trailing comma. Apps inside a checked
     * category are skipped. Only apps from unchecked or partial categories are listed.
     */
    public String getSelectedAppIds(List<ArkAppList.Category> data) {
        if (data == null) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (ArkAppList.Category category : data) {
            if (category.selectedState == SelectedItemCheckBox.STATE_CHECKED) {
                continue;
            }

            for (ArkAppList.App app : category.apps) {
                if (app.isSelected) {
                    stringBuilder.append(app.getAppId());
                    stringBuilder.append(",");
                }
            }
        }

        // Drops the trailing comma. An empty result stays "".
        if (stringBuilder.length() != 0) {
            stringBuilder.setLength(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    /**
     * filterType selects a preset from getPresetFilter. The JSON is parsed on first use.
     */
    public List<ArkAppList.Category> getCategoriesForFilter(int filterType) {
        if (rawCategories == null) {
            parseAppList();
        }

        if (rawCategories == null) {
            return new ArrayList<>();
        }

        List<ArkAppList.Category> categories = createCategories();

        String filter = getPresetFilter(filterType);
        markSelectedCategories(categories, filter);

        updateSelectionStates(categories);
        return categories;
    }

    public List<ArkAppList.Category> getCategoriesForClient(ASClient client) {
        if (client == null) {
            return new ArrayList<>();
        }

        if (rawCategories == null) {
            parseAppList();
        }

        if (rawCategories == null) {
            return new ArrayList<>();
        }

        List<ArkAppList.Category> categories = createCategories();

        // firmwareVersion holds category groups in the preset form "a,b>c,d". Empty groups, as in
        // "2,3>>>", are skipped.
        String[] groups = client.firmwareVersion.split(">");

        for (int i = 0; i < groups.length; ++i) {
            String group = groups[i];
            if (group.isEmpty()) {
                continue;
            }

            markSelectedCategories(categories, group);
        }

        // modelName holds the comma list of individually picked app ids.
        markSelectedApps(categories, client.modelName);
        updateSelectionStates(categories);
        return categories;
    }

    /**
     * Indexes the list from the latest createCategories call if no index exists yet. Returns null
     * before any list has been built.
     */
    public ArkAppList.Category findCategoryById(String id) {
        if (categoryMap == null) {
            indexCategories(categories);
        }

        if (categoryMap != null) {
            return categoryMap.get(id);
        }
        return null;
    }

    /**
     * Joins checked category ids into one '>'-separated group per main category "1".."n". Example:
     * with count 4, checked ids 2 and 3 under main 1, and 9 under main 2, the result is "2,3>9>>".
     * Categories whose mainCategoryId lies outside 1..n are dropped.
     */
    public String buildCategoryIdsString(List<ArkAppList.Category> data) {
        if (data == null) {
            return "";
        }

        Map<String, List<String>> grouped = new LinkedHashMap<>();

        // The keys are the strings "1".."n", and LinkedHashMap keeps that order in the output.
        for (int i = 1; i < mainCategoryCount + 1; ++i) {
            grouped.put(Integer.toString(i), new ArrayList<>());
        }

        for (ArkAppList.Category category : data) {
            if (category.selectedState != SelectedItemCheckBox.STATE_CHECKED) {
                continue;
            }

            List<String> list = grouped.get(category.mainCategoryId);
            if (list != null) {
                list.add(category.id);
            }
        }

        StringBuilder result = new StringBuilder();
        for (Iterator<Map.Entry<String, List<String>>> it = grouped.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, List<String>> entry = it.next();
            result.append(String.join(",", entry.getValue()));
            if (it.hasNext()) {
                result.append(">");
            }
        }

        String[] groups = result.toString().split(">");
        if (groups.length == 0) {
            return "";
        }

        return result.toString();
    }

    /**
     * Returns comma lists joined by '>', one group per main category, and a group may be empty.
     * Unknown types return "".
     */
    public String getPresetFilter(int filterType) {
        if (filterType == FamilyUtil.TYPE_1) {
            return "2,3,4,5,6,7>8,9,11,12,15,103,105>21,25,107,26,104>22,24,113,106,111";
        }

        if (filterType == FamilyUtil.TYPE_2) {
            return "2,3,4,5,6,7>9,103>21,25,26,104>113,106,111";
        }

        if (filterType == FamilyUtil.TYPE_3) {
            return "2,3,4,5,6,7>>>";
        }
        String defaultKey = FamilyUtil.familyModeKey;
        return "";
    }

    /**
     * Unchecked when no app is selected, checked when all are, partial otherwise. An empty list is
     * unchecked, because the zero count is tested first.
     */
    public int computeSelectedState(List<ArkAppList.App> apps) {
        if (apps == null) {
            return SelectedItemCheckBox.STATE_UNCHECKED;
        }

        int result = 0;
        for (ArkAppList.App app : apps) {
            if (app.isSelected) {
                result++;
            }
        }

        if (result == 0) {
            return SelectedItemCheckBox.STATE_UNCHECKED;
        }

        if (result == apps.size()) {
            return SelectedItemCheckBox.STATE_CHECKED;
        }

        return SelectedItemCheckBox.STATE_INDETERMINATE;
    }

    public void setAppListJson(String content) {
        appListJson = content;
    }

    /**
     * A checked category forces all its apps selected. Every other category gets its state
     * recomputed from its apps. Call this after markSelectedCategories and markSelectedApps.
     */
    public void updateSelectionStates(List<ArkAppList.Category> data) {
        for (ArkAppList.Category category : data) {
            if (category.selectedState == SelectedItemCheckBox.STATE_CHECKED) {
                for (ArkAppList.App app : category.apps) {
                    app.isSelected = true;
                }
                continue;
            }

            category.selectedState = computeSelectedState(category.apps);
        }
    }
}
