/*
 * Shows one event image that Picasso loads from a URL passed in the fragment's arguments, and
 * opens WebActivity for the mall menu entry of the stored BLE info when the image is tapped.
 * getEventFragment builds a new instance with the URL stored under the "mark" key. onCreateView
 * inflates the layout, reads the URL back and starts the load. onViewCreated then attaches the
 * click handler, which relies on the view set in onCreateView.
 */
package com.caltetix.biobridge.fan.analysis

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.WebActivity
import com.caltetix.biobridge.fan.shared.getBLEInfoData
import com.squareup.picasso.Picasso
import org.jetbrains.anko.sdk27.coroutines.onClick

class EventFragment : Fragment() {

   private lateinit var eventimage :ImageView

    private lateinit var root :View

    private val MARK="mark"

    private var eventImgUrl: String?=null

    /**
     * This is an instance method, so a caller needs an existing EventFragment to build a new one;
     * the receiver itself is left unchanged.
     */
    fun getEventFragment(eventImgUrl: String?):EventFragment
    {
        val fragment = Bundle().apply {
            putString(MARK, eventImgUrl)
        }
        return EventFragment().apply {
            arguments = fragment
        }
    }



    private fun showEvent(url:String)
    {
        // The target view is looked up again from root by the same id as eventimage.
        Picasso.get().load(url).into(root.findViewById<ImageView>(R.id.eventimage))
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root =inflater.inflate(R.layout.dialog_event, container, false)
        eventimage = root.findViewById(R.id.eventimage)
        // Without arguments, or with a null URL, nothing is loaded and the image stays empty.
        arguments?.apply {
            eventImgUrl = getString(MARK)
            eventImgUrl?.apply {
                    showEvent(this)
                }


        }

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        eventimage.onClick{
            getBLEInfoData()?.apply {
                // A tap only acts when a URL was supplied and the BLE info has a non-null
                // menuMall; the page opened is the menu entry's url, not the image URL.
                if (eventImgUrl != null) {
                    menuMall?.apply {
                        val intent = Intent(activity, WebActivity::class.java)
                        intent.putExtra("url",this.url)
                        intent.putExtra("title", "BuJi")
                        intent.putExtra("withHeaderToken",isHeaderToken)
                        startActivity(intent)
                    }

                }
            }

        }
    }


}
