/*
 * Lists the activities that can handle a given intent, ordered so the user's past choices and the
 * members of a few built-in groups of activity names come first. getActivities queries the package
 * manager and gives each result a priority: a stored count from shared preferences, else its rank
 * in a group, else 0. It sorts highest first, drops activities whose required permission is not
 * held and those of this app's own package, and wraps the rest as explicit intents that can carry
 * a loaded icon and label. Results can be kept in a static cache keyed by the query intent, and
 * increasePriority records a choice so it ranks higher on later queries.
 */
package com.sydetro.photoeditor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.sydetro.photoeditor.SystemOperations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ActivityResolver extends Activity {
    /**
     * A single shared send intent for images of any type, flagged to start in a new task; it can
     * be passed to getActivities as the query.
     */
    public static final Intent ACTION_SEND_IMAGE;
    static {
        ACTION_SEND_IMAGE = new Intent(Intent.ACTION_SEND);
        ACTION_SEND_IMAGE.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ACTION_SEND_IMAGE.setType("image/*");
    }

    /**
     * A fixed list of activity class names with descending priorities. The list is sorted by name
     * only after the priorities are assigned, so each name keeps the rank from its place in the
     * given array while lookups can use binary search.
     */
    private static class Group{
        Group(String[] packages, int pos, int offset){
            ItemWithPriority<String>[] packages_with_priority = (ItemWithPriority<String>[]) new ItemWithPriority[packages.length];
            // The first name gets pos + (n-1)*offset and each later name gets offset less, so the
            // last gets exactly pos. For SOCIAL, with six names, offset 100 and pos =
            // Integer.MAX_VALUE/2 = 1073741823, the first name gets 1073742323 and the last gets
            // 1073741823.
            int priority = pos + ((packages.length-1) * offset);
            for(int i = 0; i < packages_with_priority.length; i++){
                packages_with_priority[i] = new ItemWithPriority<String>(packages[i], "", priority - i * offset);
            }
            Arrays.sort(packages_with_priority, SORT_COMPARATOR);
            this.packages = packages_with_priority;
        }

        private static final Comparator<ItemWithPriority<String>> SORT_COMPARATOR = new Comparator<ItemWithPriority<String>>() {
            @Override
            public int compare(ItemWithPriority<String> lhs, ItemWithPriority<String> rhs) {
                return lhs.item.compareTo(rhs.item);
            }
        };

        /**
         * binarySearch passes an array element as the first argument and the searched String as
         * the second, so the left side is cast to the item type and the right side to String.
         */
        private static final Comparator<Object> FIND_COMPARATOR = new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                if(lhs instanceof ItemWithPriority){
                    return ((ItemWithPriority<String>)lhs).item.compareTo((String)rhs);
                } else {
                    return ((ItemWithPriority<String>) lhs).item.compareTo((String)rhs);
                }
            }
        };

        int search(String name){
            return Arrays.binarySearch(packages, name, FIND_COMPARATOR);
        }

        int getPriority(String name){
            int pos = search(name);
            return pos < 0 ? 0 : packages[pos].priority;
        }
        private final ItemWithPriority<String>[] packages;
    }

    /**
     * The group bases are spread so MAIL (1431655764) outranks SOCIAL (1073741823), which outranks
     * DRIVES (715827882). A name missing from a group gets 0 from getPriority.
     */
    private static final Group MAIL = new Group(new String[] {"com.google.android.gm.ComposeActivityGmail"}, Integer.MAX_VALUE/3*2, 100);
    private static final Group SOCIAL = new Group(new String[] {
            "com.facebook.composer.shareintent.ImplicitShareIntentHandler",
            "com.twitter.android.composer.ComposerActivity",
            "com.tumblr.ui.activity.PostFragmentActivity",
            "com.instagram.android.activity.MainTabActivity",
            "com.google.android.apps.plus.phone.SignOnActivity",
            "com.yahoo.mobile.client.android.flickr.activity.FilterUploadActivity",
    }, Integer.MAX_VALUE/2, 100);
    private static final Group DRIVES = new Group(new String[] {
            "com.dropbox.android.activity.DropboxSendTo",
            "com.twitter.android.composer.ComposerActivity",
            "com.microsoft.skydrive.actionsend.ReceiveActionSendActivity",
    }, Integer.MAX_VALUE/3, 100);

    /**
     * Maps each query intent to its resolved list. It is filled only by getActivities calls with
     * cache set and is emptied by clearCache.
     */
    private static HashMap<Intent, ItemWithPriority<Intent>[]> m_cache = new HashMap<>(5);

    private static final String KPrefsName = "ActivityResolverPreferences";
    private static SharedPreferences getSharedPrefs(Context c){
        return c.getSharedPreferences(KPrefsName, Activity.MODE_PRIVATE);
    }

    public static void clearCache(){
        m_cache.clear();
    }

    public static ItemWithPriority<Intent>[] getActivities(Context c, Intent intent) {
        return ActivityResolver.getActivities(c, intent, false);
    }

    /**
     * The package manager is queried on every call. When the cache already holds this intent, that
     * entry is returned whatever the cache flag is, and the query result goes unused.
     */
    public static ItemWithPriority<Intent>[] getActivities(Context c, Intent intent, boolean cache) {
        final PackageManager manager = c.getPackageManager();
        final List<ResolveInfo> pInfos = manager.queryIntentActivities(intent,  PackageManager.GET_RESOLVED_FILTER);
        final ItemWithPriority<ResolveInfo>[] infos;
        SharedPreferences preferences = getSharedPrefs(c);
        ItemWithPriority<Intent>[] intents = m_cache.get(intent);

        if(intents == null) {
            infos = filter(c, getItemsWithPriority(c, preferences, pInfos));

            String package_name = c.getApplicationContext().getPackageName();
            // These entries are counted first so the output array can be sized exactly to what
            // remains after this app's own activities are skipped.
            int p_name_collision = 0;

            for(int i = 0; i < infos.length; i++){
                if(package_name.equals(infos[i].item.activityInfo.packageName)){
                    p_name_collision++;
                }
            }

            intents = new ItemWithPriority[infos.length - p_name_collision];

            // i walks every filtered entry, but j advances only on kept ones, so the kept entries
            // fill intents without gaps and stay in priority order.
            for (int i = 0, j = 0; i < infos.length; i++) {
                final ResolveInfo info = infos[i].item;
                final ActivityInfo activity_info = infos[i].item.activityInfo;
                final String class_name = activity_info.name;

                if(!package_name.equals(activity_info.packageName)) {
                    IntentWithCache new_intent = new IntentWithCache(info, intent);

                    // Setting the package and class makes the copy an explicit intent for that one
                    // activity while keeping the query's action, type and flags.
                    new_intent.setClassName(activity_info.packageName, class_name);
                    if (cache) {
                       try {
                           // Loads the icon and label now. If the activity can't be found, the
                           // error is logged and both stay null.
                           new_intent.buildCache(manager);
                       }catch (PackageManager.NameNotFoundException e) {
                           SystemOperations.e("ItemWithPriority " + e);
                           e.printStackTrace();
                       }
                    }
                    intents[j] = new ItemWithPriority<>(new_intent, class_name, infos[i].priority);
                    j++;
                }
            }
            if (cache) {
                m_cache.put(intent, intents);
            }
        }
        return intents;
    }

    /**
     * The sort uses ItemWithPriority.compareTo, so the highest priority comes first.
     */
    private static <Item> ItemWithPriority<Item>[] getItemsWithPriority(Context c, SharedPreferences preferences, List<Item> items) {
        int i = 0;
        final ItemWithPriority<Item>[] items_with_priority = new ItemWithPriority[items.size()];
        for (Item item : items) {
            items_with_priority[i++] = getItemWithPriority(c, preferences, item);
        }
        Arrays.sort(items_with_priority);
        return items_with_priority;
    }

    /**
     * Keeps the incoming order and drops entries whose declared permission neither this process
     * nor its caller holds. An activity that declares no permission is always kept.
     */
    private static ItemWithPriority<ResolveInfo>[] filter(Context c, ItemWithPriority<ResolveInfo>[] items){
        List<ItemWithPriority<ResolveInfo>> filtered_items = new ArrayList<>(items.length);

        for(ItemWithPriority<ResolveInfo> item : items){
            ActivityInfo info = item.item.activityInfo;
            if(checkPermission(c, info.permission)){
                filtered_items.add(item);
            }
        }
        ItemWithPriority<ResolveInfo>[] new_items = new ItemWithPriority[filtered_items.size()];
        return filtered_items.toArray(new_items);
    }

    private static <Item> ItemWithPriority<Item> getItemWithPriority(Context c, SharedPreferences preferences, Item item) {
        if (item instanceof ResolveInfo) {
            final ActivityInfo info = ((ResolveInfo) item).activityInfo;
            final String key = info.name;
            // A value saved by increasePriority under the activity class name wins over the
            // groups. Only a 0 falls through to MAIL, then SOCIAL, then DRIVES, and an activity
            // found in none of them stays at 0.
            int priority = preferences.getInt(key, 0);

            if (priority == 0) {
                priority = MAIL.getPriority(key);
                if(priority == 0) {
                    priority = SOCIAL.getPriority(key);
                    if (priority == 0) {
                        priority = DRIVES.getPriority(key);
                    }
                }
            }
            return new ItemWithPriority<Item>(item, key, priority);
        } else{
            return null;
        }
    }

    public static class IntentWithCache extends Intent {
        private final ResolveInfo info;
        private Drawable icon;
        private String label;

        public IntentWithCache(ResolveInfo info, Intent intent){
            super(intent);
            this.info = info;
        }

        public Drawable getIcon(){
            return icon;
        }

        public String getLabel(){
            return label;
        }

        public void buildCache(PackageManager manager) throws PackageManager.NameNotFoundException{
            icon = manager.getActivityIcon(this);
            label = info.loadLabel(manager).toString();
        }

        public void clearCache(){
            icon = null;
            label = null;
        }
    }

    public static class ItemWithPriority<Item> implements Comparable<ItemWithPriority<Item>>{
        public final Item item;
        public final String save_key;
        public int priority;

        public ItemWithPriority(Item item, String save_key, int priority){
            this.item = item;
            this.save_key = save_key;
            this.priority = priority;
        }

        public int compareTo(ItemWithPriority<Item> q) {
            // The reversed subtraction orders higher priorities first; for priorities 5 and 9, the
            // entry with 9 sorts ahead.
            return q.priority - this.priority;
        }
        /**
         * Stores priority+1, held at Integer.MAX_VALUE, under save_key and commits at once. The
         * in-memory priority field keeps its value, so the change shows up only on a later
         * uncached lookup.
         */
        public void increasePriority(Context c){
            int new_priority = priority == Integer.MAX_VALUE ? priority : priority + 1;
            SharedPreferences.Editor editor = ActivityResolver.getSharedPrefs(c).edit();
            editor.putInt(save_key, new_priority);
            editor.commit();
        }
    }

    private static boolean checkPermission(Context context, String permission){
        return permission == null || context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
