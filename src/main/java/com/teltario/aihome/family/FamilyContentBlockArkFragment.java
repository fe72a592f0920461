package com.teltario.aihome.family;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.commonui.SelectedItemCheckBox;
import com.teltario.aihome.databinding.FragmentFamilyContentBlockArkBinding;
import com.teltario.aihome.databinding.ListitemCheckTextviewBinding;
import com.teltario.aihome.databinding.ViewExpandableListBinding;
import com.teltario.aihome.model.ArkAppList;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASClientGroup;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FamilyContentBlockArkFragment extends ToolbarFragment {

    public static String TAG = "ContentBlockArk";
    private FragmentFamilyContentBlockArkBinding binding;
    private ContentArkDataManager dataManager;
    private ContentArkViewModel viewModel;
    private CategoryAdapter categoryAdapter;
    private List<ArkAppList.Category> categories;
    private ASClient client;
    private ASDevice device;
    private int groupId;
    private int mode;
    private String language;
    private ASClientGroup clientGroup;
    private ASCommit commit;
    private List searchResults = new ArrayList<>();
    private ContentArkRawDataManager rawDataManager;


    /**
     * Reacts only after applyRulesToDevice has stored a commit and it reaches state 2. It is
     * registered in onResume and removed in onPause, so progress is only handled while the page is
     * visible.
     */
    AiHomeEngine.Callback callback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long clientId) {
            if (commit != null) {

                if (commit.state == 2) {
                    dismissProgressDialog();
                    rawDataManager.updateClientArkContent(device.arkContentJson);
                    FamilyUtil.showFamilyCard(requireActivity());
                }
            }
            return true;
        }
    };

    private boolean onSearchClose() {
        showCategoryList();
        return false;
    }

    private void onDataReady(Boolean result) {
        dismissProgressDialog();
        loadRules();
    }

    private void onCommitResult(Boolean success) {
        // A null value means no result yet and is ignored. On false the dialog closes and the page
        // stays open for another try.
        if (success != null) {
            dismissProgressDialog();
            if (success) {
                rawDataManager.updateClientArkContent(device.arkContentJson);
                // Both group flags are recomputed from the saved rules before going back, so the
                // previous screen sees the new values.
                clientGroup.isEnabled = FamilyUtil.hasMixedOwnerFields(clientGroup);
                clientGroup.isHidden = FamilyUtil.needsCustomSchedule(clientGroup);
                navigateBack();
            }
        }
    }

    private boolean onSaveMenuClick(MenuItem item) {
        if (item.getItemId() == R.id.save) {

            List categoryRequests = buildRequests(ContentArkRawDataManager.STATE_ON);
            List appRequests = buildRequests(ContentArkRawDataManager.STATE_PARTIAL);

            List categoryEntries = rawDataManager.buildCategoryEntries(categoryRequests);
            List appEntries = rawDataManager.buildAppListEntries(appRequests);

            FamilyRuleChecker checker = new FamilyRuleChecker(requireContext());
            // A rejected check returns false before any progress dialog is shown, so the user
            // stays on the page with the selection intact.
            if (!checker.checkClientLists(categoryEntries, appEntries)) {
                return false;
            }

            String rulesJson = rawDataManager.packSettingsJson(categoryEntries, appEntries);

            showProgressDialog();

            // mode selects the target: the selectedIndex value applies the rules straight to the
            // device, ROLE_1 hands them to the ViewModel. Any other mode leaves the progress
            // dialog shown with nothing submitted.
            if (mode == FamilyUtil.selectedIndex) {//設備
                applyRulesToDevice(rulesJson);
            } else if (mode == FamilyUtil.ROLE_1) {//成員
                submitRules(rulesJson);
            }
        }

        return true;
    }

    public static FamilyContentBlockArkFragment newInstance() {
        return new FamilyContentBlockArkFragment();
    }

    /**
     * Order matters: the group is added and the Ark content updated first, then DNS rules, client
     * rules, schedules and group metadata are staged, and only then is the commit prepared and
     * sent. Any exception dismisses the dialog and leaves commit at its previous value.
     */
    private void applyRulesToDevice(String rulesJson) {
        showProgressDialog();

        device.clientGroups.add(clientGroup);
        device.setContentArkRawData(rulesJson);

        try {
            boolean hasDnsAccount = FamilyUtil.isFamilyModeValid(FamilyUtil.getModeForType(FamilyUtil.currentMode));

            // 初始化各種JSON物件
            JSONObject clientMetadata = new JSONObject();   // 存放客戶端基本資料
            JSONObject emptyScheduleRules = new JSONObject();   // 空的規則物件
            JSONObject timeScheduleRules = new JSONObject(); // 存放有實際時間排程的規則

            // 取得群組基本資訊
            String groupName = clientGroup.groupName;

            // 遍歷群組內所有客戶端，建立詳細資料結構
            for (ASClient client : (List<ASClient>) clientGroup.items) {
                // 建立客戶端的詳細資訊物件，包含群組歸屬和年齡分類
                JSONObject clientDetails = new JSONObject();
                clientDetails.put("group", groupName);
                // The "age" key holds the group's groupId code, not a type from FamilyUtil.
                clientDetails.put("age", clientGroup.groupId);
                clientMetadata.put(client.uuid, clientDetails);
                // 檢查目前排程設定是否為空
                if (FamilyUtil.cachedSchedule.isEmpty()) {
                    continue;
                }
                JSONObject scheduleConfig = new JSONObject();
                scheduleConfig.put("enable", "1");
                scheduleConfig.put("name", client.mac);
                scheduleConfig.put("daytime", FamilyUtil.cachedSchedule);  // 設定每日時段排程資料
                timeScheduleRules.put(client.uuid, scheduleConfig);
            }

            if (hasDnsAccount) {
                device.setDnsRules(FamilyUtil.buildDnsRuleJson());
            }

            device.setClientSchedules(emptyScheduleRules);

            // 只有在有實際時間排程資料時才執行時間排程設定
            if (FamilyUtil.cachedSchedule.length() != 0) {
                // 將時間排程規則設定到裝置上
                device.setClientSchedules(timeScheduleRules);
            } else {
                // Without a schedule, existing schedules are removed, but only for dnsClients that
                // have some rule, and the update is skipped when none qualify.
                JSONObject clearScheduleRules = new JSONObject();

                for (ASClient client : (List<ASClient>) FamilyUtil.dnsClients) {
                    if (FamilyUtil.hasAnyRule(client)) {
                        JSONObject delete = new JSONObject();
                        delete.put("command", "delete");
                        clearScheduleRules.put(client.uuid, delete);
                    }
                }

                if (clearScheduleRules.length() != 0) {
                    device.setClientSchedules(clearScheduleRules);
                }
            }

            device.setClientGroups(clientMetadata);
            device.applySettings();

            // 執行提交指令
            commit = device.commitSettings(null);

        } catch (Exception e) {
            dismissProgressDialog();
        }
    }

    private void submitRules(String rulesJson) {
        // Returns silently, leaving the progress dialog shown, when the group, its first client or
        // the rules data are missing.
        if (clientGroup == null || client == null || dataManager == null) {
            return;
        }

        // 設定要發送的內容過濾請求
        viewModel.setContentFilter(rulesJson);
    }

    private void showCategoryList() {
        searchResults.clear();
        binding.secondaryRecyclerView.getAdapter().notifyDataSetChanged();
        binding.secondaryRecyclerView.setVisibility(View.GONE);//搜尋RecyclerView
        binding.listRecyclerView.setVisibility(View.VISIBLE);//分類RecyclerView
        categoryAdapter.notifyDataSetChanged(); // 重新刷新分類項目狀態
    }

    private void toggleCategorySelection(ArkAppList.Category category) {
        // 統一邏輯：checked→unchecked，unchecked→checked，indeterminate→checked
        if (category.selectedState == SelectedItemCheckBox.STATE_CHECKED) {
            category.selectedState = SelectedItemCheckBox.STATE_UNCHECKED;
        } else if (category.selectedState == SelectedItemCheckBox.STATE_UNCHECKED) {
            category.selectedState = SelectedItemCheckBox.STATE_CHECKED;
        } else if (category.selectedState == SelectedItemCheckBox.STATE_INDETERMINATE) {
            category.selectedState = SelectedItemCheckBox.STATE_CHECKED;
        }

        // Every app follows the category's new state, so an indeterminate category becomes checked
        // with all its apps selected. Any state other than the three listed leaves the state
        // unchanged but clears all apps.
        boolean flag = category.selectedState == SelectedItemCheckBox.STATE_CHECKED;
        for (ArkAppList.App app : category.apps) {
            app.isSelected = flag;
        }
    }

    /**
     * A fresh data manager is built on every load. categories is only assigned for the two known
     * modes; otherwise it stays null and the adapter shows no rows.
     */
    private void loadRules() {
        dataManager = new ContentArkDataManager();
        dataManager.setAppListJson(device.arkAppList);

        if (mode == FamilyUtil.ROLE_1)
            this.categories = dataManager.getCategoriesForClient(client);
        else if (mode == FamilyUtil.selectedIndex)
            this.categories = dataManager.getCategoriesForFilter(groupId);

        categoryAdapter.notifyDataSetChanged();
    }

    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

        @NonNull
        @Override
        public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewExpandableListBinding itemBinding = ViewExpandableListBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false);
            return new CategoryViewHolder(itemBinding);
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
            ArkAppList.Category category = categories.get(position);

            // 設定分類名稱
            holder.binding.listItem.nameText.setText(category.getDisplayName(language));

            // 設定分類狀態
            holder.binding.listItem.checkBox.setState(category.selectedState);

            // 控制展開圖示顯示（只有有應用程式時才顯示）
            holder.binding.listItem.expandButton.setVisibility(
                    category.apps.isEmpty() ? View.GONE : View.VISIBLE);

            // 建立內部應用程式列表適配器
            AppAdapter appAdapter = new AppAdapter(category.apps, () -> {bindCategoryState(category, holder);});

            // 設定內部應用程式列表
            holder.binding.recyclerView.setLayoutManager(
                    new LinearLayoutManager(holder.itemView.getContext()));
            holder.binding.recyclerView.setAdapter(appAdapter);

            // 控制內部列表顯示狀態
            holder.binding.recyclerView.setVisibility(
                    category.isExpanded ? View.VISIBLE : View.GONE);

            // 點擊分類項目：切換選擇狀態
            holder.itemView.setOnClickListener(v -> onCategoryClick(category, position, holder, appAdapter, v));

            // 點擊展開圖示：切換展開狀態
            holder.binding.listItem.expandButton.setOnClickListener(v -> onExpandClick(category, position, v));
        }

        private void onCategoryClick(ArkAppList.Category category, int position, CategoryViewHolder holder, AppAdapter appAdapter, View v) {
            toggleCategorySelection(category);
            notifyItemChanged(position);

            // 延遲更新子項目
            holder.binding.recyclerView.postDelayed(() -> {
                appAdapter.notifyDataSetChanged();
            }, 1000);
        }

        private void onExpandClick(ArkAppList.Category category, int position, View v) {
            category.isExpanded = !category.isExpanded;
            notifyItemChanged(position);
        }

        @Override
        public int getItemCount() {
            return categories == null ? 0 : categories.size();
        }

        static class CategoryViewHolder extends RecyclerView.ViewHolder {
            ViewExpandableListBinding binding;

            CategoryViewHolder(ViewExpandableListBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }

        private void bindCategoryState(ArkAppList.Category category, CategoryViewHolder holder) {
            category.selectedState = dataManager.computeSelectedState(category.apps);
            holder.binding.listItem.checkBox.setState(category.selectedState);
        }
    }

    /**
     * apps is the category's own list, so toggling here changes the same objects that search
     * results and saved requests read.
     */
    public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {
        private List apps;
        private Runnable onChanged;

        public AppAdapter(List apps, Runnable onChanged) {
            this.apps = apps;
            this.onChanged = onChanged;
        }

        @NonNull
        @Override
        public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ListitemCheckTextviewBinding binding = ListitemCheckTextviewBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false);
            return new AppViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
            ArkAppList.App app = (ArkAppList.App) apps.get(position);

            // 設定應用程式名稱
            holder.binding.labelText.setText(app.getDisplayName(language));

            // 設定選擇狀態
            holder.binding.checkBox.setCheck(app.isSelected);

            // 點擊應用程式：切換選擇狀態
            holder.itemView.setOnClickListener(v -> onAppClick(app, position, v));
        }

        private void onAppClick(ArkAppList.App app, int position, View v) {
            app.isSelected = !app.isSelected;
            notifyItemChanged(position);

            // 通知父分類更新狀態
            if (onChanged != null) {
                onChanged.run();
            }
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        static class AppViewHolder extends RecyclerView.ViewHolder {
            ListitemCheckTextviewBinding binding;

            AppViewHolder(ListitemCheckTextviewBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
                binding.deleteBtn.setVisibility(View.GONE);
            }
        }
    }

    public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {

        @NonNull
        @Override
        public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ListitemCheckTextviewBinding itemBinding =
                    ListitemCheckTextviewBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new SearchViewHolder(itemBinding);
        }

        @Override
        public void onBindViewHolder(@NonNull SearchViewHolder holder, int position) {
            // Results mix Category and App objects from categories itself, so changes made here
            // show up when the category list is shown again.
            Object item = searchResults.get(position);

            if (item instanceof ArkAppList.App) {
                ArkAppList.App app = (ArkAppList.App) item;
                ArkAppList.Category category = dataManager.findCategoryById(app.categoryId);
                String appName = app.getDisplayName(language);

                // ✅ Category 可能為 null
                if (category != null) {
                    appName += " (" + category.getDisplayName(language) + ")";
                }

                holder.binding.labelText.setText(appName);

                holder.binding.checkBox.setCheck(app.isSelected);

                holder.binding.deleteBtn.setVisibility(View.GONE);

                holder.itemView.setOnClickListener(v -> onSearchAppClick(app, category, position, v));

            } else if (item instanceof ArkAppList.Category) {
                ArkAppList.Category c = (ArkAppList.Category) item;
                holder.binding.labelText.setText(c.getDisplayName(language));

                holder.binding.checkBox.setState(c.getSelectedState());

                holder.binding.deleteBtn.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(v -> onSearchCategoryClick(c, position, v));
            }
        }

        private void onSearchCategoryClick(ArkAppList.Category category, int position, View v) {
            toggleCategorySelection(category);
            notifyItemChanged(position);
        }

        private void onSearchAppClick(ArkAppList.App app, ArkAppList.Category category, int position, View v) {
            app.isSelected = !app.isSelected;

            // An app whose category cannot be found still toggles, but no category state is
            // recomputed.
            if (category != null) {
                category.selectedState = dataManager.computeSelectedState(category.apps);
            }

            notifyItemChanged(position);
        }

        @Override
        public int getItemCount() {
            return searchResults == null ? 0 : searchResults.size();
        }

        static class SearchViewHolder extends RecyclerView.ViewHolder {
            ListitemCheckTextviewBinding binding;

            SearchViewHolder(ListitemCheckTextviewBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
                this.binding.deleteBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns an empty list when there is no group or the state is neither STATE_ON nor
     * STATE_PARTIAL. Otherwise every client in the group gets the same rule string, and the last
     * flag is true when that string is empty.
     */
    private List buildRequests(int state) {
        List requests = new ArrayList<>();
        if (clientGroup == null)
            return requests;

        if (state == ContentArkRawDataManager.STATE_ON) {//分類清單
            String rule = dataManager.buildCategoryIdsString(categories);

            Log.d(TAG, "categoryRule:" + rule);

            for (ASClient client : (List<ASClient>) clientGroup.items) {
                requests.add(new ContentArkRawDataManager.Request(client.uuid, rule, ContentArkRawDataManager.STATE_ON, rule.isEmpty()));
            }
        } else if (state == ContentArkRawDataManager.STATE_PARTIAL) {//APP清單
            String rule = dataManager.getSelectedAppIds(categories);

            Log.d(TAG, "appRule:" + rule);

            for (ASClient client : (List<ASClient>) clientGroup.items) {
                requests.add(new ContentArkRawDataManager.Request(client.uuid, rule, ContentArkRawDataManager.STATE_PARTIAL, rule.isEmpty()));
            }
        }
        return requests;
    }

    private void updateHeader() {
        binding.bannerInclude.arrowImage.setVisibility(View.GONE);
        binding.bannerInclude.iconImage.setImageResource(FamilyUtil.getTypeIconRes(groupId));
        binding.bannerInclude.titleText.setText(FamilyUtil.getTypeName(getContext(), groupId));
        String label = FamilyUtil.getTypeLabel(getContext(), groupId);
        // An empty label hides the description line instead of showing a blank one.
        if (label.length() > 0)
            binding.bannerInclude.summaryText.setText(label);
        else
            binding.bannerInclude.summaryText.setVisibility(View.GONE);
    }

    private void initRecyclerView() {
        // 設定 RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        binding.listRecyclerView.setLayoutManager(layoutManager);

        // 初始化并设置适配器
        categoryAdapter = new CategoryAdapter();
        binding.listRecyclerView.setAdapter(categoryAdapter);

        binding.listItemInclude.getRoot().setBackgroundColor(Color.TRANSPARENT);
        binding.listItemInclude.label.setText(R.string.action_expand_all);
        binding.listItemInclude.label.setTypeface(null, Typeface.BOLD);
        binding.listItemInclude.image.setImageResource(R.drawable.ic_expand_less_32dp);

        binding.listItemInclude.image.setOnClickListener(this::toggleExpandAll);
    }

    private void setupSearchView() {
        binding.secondaryRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.secondaryRecyclerView.setAdapter(new SearchAdapter());

        binding.searchView.setOnClickListener(this::openSearchView);

        binding.searchView.setOnCloseListener(this::onSearchClose);

        binding.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String text) {
                // Null categories, meaning rules are not loaded yet, or an empty query fall back
                // to the category list.
                if (categories == null) {
                    showCategoryList();
                    return false;
                }

                if (text.isEmpty()) {
                    showCategoryList();
                    return false;
                }

                searchResults.clear();

                // The emptiness check uses the untrimmed text, so a query of only spaces trims to
                // "" and matches every category and app.
                String lower = text.trim().toLowerCase();

                // Categories and apps are matched independently, so a matching app is listed even
                // if its category also matched.
                for (ArkAppList.Category c : categories) {
                    // 依語言取得分類名稱
                    String cName = c.getDisplayName(language);
                    if (cName.toLowerCase().contains(lower)) {
                        searchResults.add(c);
                    }

                    for (ArkAppList.App app : c.apps) {
                        // 依語言取得 App 名稱
                        String appName = app.getDisplayName(language);
                        if (appName.toLowerCase().contains(lower)) {
                            searchResults.add(app);
                        }

                    }
                }

                binding.secondaryRecyclerView.getAdapter().notifyDataSetChanged();

                binding.secondaryRecyclerView.setVisibility(View.VISIBLE);
                binding.listRecyclerView.setVisibility(View.GONE);

                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String text) {
                return false;
            }
        });
    }

    private void setupViewModel() {
        // 初始化ViewModel
        viewModel = new ViewModelProvider(requireActivity()).get(ContentArkViewModel.class);

        // 參考當前設備
        viewModel.referenceASDevice(device);

        viewModel.getFilterResult().setValue(null);

        // 監聽資料載入結果
        viewModel.getCommitResult().observe(getViewLifecycleOwner(), this::onDataReady);

        // 監聽規則提交結果
        viewModel.getFilterResult().observe(getViewLifecycleOwner(), this::onCommitResult);
    }

    /**
     * Each category is flipped on its own rather than all set the same. Example: three categories
     * with one expanded become two expanded and one collapsed.
     */
    private void toggleExpandAll(View v) {
        for (ArkAppList.Category c : categories) {
            c.isExpanded = !c.isExpanded;
        }
        categoryAdapter.notifyDataSetChanged();
    }

    private void openSearchView(View v) {
        binding.searchView.setIconified(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 從Bundle中取得傳遞的參數
        Bundle args = getArguments();
        // Arguments must be present; getArguments returning null fails here.
        mode = args.getInt(FamilyUtil.familyModeKey);

        // 取得當前選中的設備
        device = AiHomeEngine.getInstance().currentDevice;

        language = ContentArkDataManager.getCountryCode(requireContext());

        rawDataManager = new ContentArkRawDataManager();

        if (mode == FamilyUtil.ROLE_1) {//進入管理角色頁面
            int index = args.getInt("member_index");

            // 從設備的客戶端群組中取得對應索引的群組
            if (device.clientGroups != null && index < device.clientGroups.size()) {
                clientGroup = (ASClientGroup) device.clientGroups.get(index);
                groupId = FamilyUtil.typeFromCode(clientGroup.groupId);
                // 取得群組中的第一個客戶端
                if (clientGroup.items != null && !clientGroup.items.isEmpty()) {
                    client = (ASClient) clientGroup.items.get(0);
                }
            }
        } else if (mode == FamilyUtil.selectedIndex) {//進入管理設備頁面
            // 取得群組類型
            groupId = FamilyUtil.currentMode;

            // In device mode the group is built from FamilyUtil's cached values, and its items
            // list is FamilyUtil.dnsClients itself, not a copy.
            clientGroup = new ASClientGroup();
            clientGroup.groupName = FamilyUtil.cachedName;
            clientGroup.groupId = FamilyUtil.codeFromType(FamilyUtil.currentMode);
            clientGroup.items = FamilyUtil.dnsClients;
        }

        binding = FragmentFamilyContentBlockArkBinding.inflate(inflater, container, false);

        // The binding must exist before these calls, and the adapters must exist before loadRules
        // notifies them.
        updateHeader();
        initRecyclerView();
        setupSearchView();
        setupViewModel();

        // With no app list yet it is fetched first, and onDataReady loads the rules when the
        // result arrives. Its Boolean value is ignored.
        if (device.arkAppList.isEmpty()) {
            showProgressDialog();
            viewModel.submitCommit();
        } else
            loadRules();

        return binding.getRoot();
    }

    @Override
    public void onPause() {
        // 移除回調監聽
        super.onPause();
        AiHomeEngine.getInstance().removeCallback(this.callback);
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(this.callback);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 設定工具列標題
        toolbar.setTitle(getString(R.string.item_content_block));
        // 設定選單
        toolbar.inflateMenu(R.menu.menu_save);
        // 設定選單項目點擊監聽器
        toolbar.setOnMenuItemClickListener(this::onSaveMenuClick);
    }
}
