/*
 * Displays log text as one RecyclerView row per line. updateLog splits incoming text on newlines
 * and replaces the whole list with a full refresh, but only when the last ten lines differ from
 * what is shown; an identical tail counts as no change. Rows are bound from the lines list by
 * position.
 */
package com.teltario.aihome.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LogAdapter extends RecyclerView.Adapter<LogAdapter.LogViewHolder> {
    private List<String> lines = new ArrayList<>();

    static class LogViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        LogViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_content);
        }
    }

    @Override
    public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LogViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(2131559149, parent, false)
        );
    }

    /**
     * Compares up to the last 10 lines of each list; e.g. 25 old lines and 12 new compare
     * old[15..25) with new[2..12). Lines before the tail are ignored, so differences there alone
     * do not trigger a refresh.
     */
    private boolean isSameTail(List<String> oldList, List<String> newList) {
        if (oldList.isEmpty() && newList.isEmpty()) return true;
        if (oldList.isEmpty() || newList.isEmpty()) return false;

        int checkSize = 10;
        int oldStart = Math.max(0, oldList.size() - checkSize);
        int newStart = Math.max(0, newList.size() - checkSize);

        List<String> oldTail = oldList.subList(oldStart, oldList.size());
        List<String> newTail = newList.subList(newStart, newList.size());

        return oldTail.equals(newTail);
    }

    public void updateLog(String newText) {
        // Null or empty text leaves the current lines in place instead of clearing them.
        if (newText == null || newText.isEmpty()) return;

        // String.split drops trailing empty strings, so a final newline adds no blank row.
        List<String> newLines = Arrays.asList(newText.split("\\n"));

        if (!isSameTail(this.lines, newLines)) {
            lines.clear();
            lines.addAll(newLines);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(LogViewHolder holder, int position) {
        holder.text.setText(lines.get(position));
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }
}
