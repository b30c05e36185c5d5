/*
 * Shows the notifications returned by NotificationsManager in a RecyclerView and reacts to two
 * swipe buttons. Each button changes the database first and then calls refresh. refresh reloads
 * items, redraws every row and sends the new unread count to MainActivity. The items list is the
 * only state that the adapter and the swipe callbacks share.
 */
package com.jaldelia.app.notifications

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaldelia.app.MainActivity
import com.jaldelia.app.R
import com.jaldelia.app.TitledFragment
import com.jaldelia.app.db.DatabaseManager
import com.jaldelia.app.translations.TranslationManager

import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.item_notification.view.*

import uk.co.syrodex.common.ui.recyclerview.BaseViewHolder

/**
 * The stored notifications, newest first. A left swipe shows mark-read and delete buttons; each
 * change updates MainActivity's unread badge.
 */
class NotificationsFragment : TitledFragment() {

    /**
     * refresh replaces it wholesale, and both the adapter and the swipe buttons read it by
     * position, so it must only change together with notifyDataSetChanged.
     */
    private var items: List<Notifications> = emptyList()
    private val adapter = NotificationsAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_notifications, container, false)
        setContent(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(TranslationManager.INSTANCE.translation.notifications)

        val recyclerView = view.findViewById<RecyclerView>(R.id.notificationsRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        ItemTouchHelper(object : SwipeHelper(recyclerView) {
            // position is the swiped row; both click listeners capture it and use it to index
            // items when tapped.
            override fun instantiateUnderlayButton(position: Int) = listOf(
                SwipeHelper.UnderlayButton(this@NotificationsFragment, getString(R.string.notification_delete), 14f,
                    android.R.color.holo_red_light, object : SwipeHelper.UnderlayButtonClickListener {
                        override fun onClick() {
                            // Deletes the row through greenDAO; refresh then drops it from the
                            // list and lowers the badge if it was unread.
                            DatabaseManager.daoSession.notificationsDao.delete(items[position])
                            refresh()
                        }
                    }),
                SwipeHelper.UnderlayButton(this@NotificationsFragment, getString(R.string.notification_mark_read), 14f,
                    android.R.color.holo_blue_light, object : SwipeHelper.UnderlayButtonClickListener {
                        override fun onClick() {
                            // Sets the flag on the in-memory entity and saves it through
                            // NotificationsManager; refresh then re-reads it, so the title loses
                            // its bold.
                            items[position].read = true
                            NotificationsManager.updateNotifications(items[position])
                            refresh()
                        }
                    })
            )
        }).attachToRecyclerView(recyclerView)

        // First load, run after the adapter is attached, so the list and badge match the database
        // when the screen opens.
        refresh()
    }

    /**
     * The fragment must be attached to a MainActivity, because the activity is cast to it for the
     * badge update.
     */
    private fun refresh() {
        items = NotificationsManager.loadAll(false)
        adapter.notifyDataSetChanged()
        (activity as MainActivity).setNotificationCount(NotificationsManager.loadUnread())
    }

    private inner class NotificationsAdapter : RecyclerView.Adapter<BaseViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false))
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val notification = items[position]
            holder.itemView.notificationTitleView.text = notification.title
            // Unread rows show a bold title and read rows a normal one.
            holder.itemView.notificationTitleView.setTypeface(null, if (notification.read) Typeface.NORMAL else Typeface.BOLD)
            // Shows only day, month and year in the device's default time zone; the time of day is
            // dropped.
            holder.itemView.notificationDateView.text = SimpleDateFormat("dd/MM/yyyy").format(notification.date)
            holder.itemView.notificationTextView.text = notification.text
        }
    }

    companion object {
        fun newInstance(args: Bundle?): NotificationsFragment {
            val fragment = NotificationsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
