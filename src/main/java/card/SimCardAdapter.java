/*
 * Feeds a list of SimCard items to a list view, binding each card to a row with a title and three
 * image views. getView reuses a recycled row when one is given and otherwise inflates the card
 * layout. It then fills the title and images from the card's IdLabel entries. The three click
 * listeners are shared by all rows, and each image view is also handed its IdLabel through
 * setImagenDatoSim.
 */
package card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.AppUtils;

import java.util.List;

import sim.salud.cartillaVacunacion2.R;
import sim.salud.cartillaVacunacion2.widget.ImageViewSim;

public class SimCardAdapter extends BaseAdapter {
    private Context context;
    private View.OnClickListener firstClickListener;
    private List items;
    private View.OnClickListener secondClickListener;
    private View.OnClickListener thirdClickListener;

    public SimCardAdapter(Context context, List items, View.OnClickListener firstClickListener, View.OnClickListener secondClickListener, View.OnClickListener thirdClickListener) {
        this.context = context;
        // The list is kept by reference, not copied, and the count and items are always read from
        // it.
        this.items = items;
        this.firstClickListener = firstClickListener;
        this.secondClickListener = secondClickListener;
        this.thirdClickListener = thirdClickListener;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.items.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        // Ids are list positions, so they are not stable when the list changes.
        return position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View view, ViewGroup viewGroup) {
        View itemView = view;
        if (itemView == null) {
            // Inflated with the parent for layout parameters but not attached, leaving attachment
            // to the list view.
            itemView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sim_one_image_card_item, viewGroup, false);
        }
        ImageViewSim imageLeft = (ImageViewSim) itemView.findViewById(R.id.imageLeft);
        TextView textView = (TextView) itemView.findViewById(R.id.title);
        ImageViewSim imageRight = (ImageViewSim) itemView.findViewById(R.id.imageRight);
        ImageViewSim imageMiddle = (ImageViewSim) itemView.findViewById(R.id.imageMiddle);
        // The cast requires every item in the list to be a SimCard.
        SimCard simCard = (SimCard) this.items.get(position);
        textView.setText(simCard.getTitle());
        // The left image is set only when the first entry exists and has a non-empty label. Its
        // listener is also set only in that case; otherwise a recycled row's image is cleared.
        if (simCard.getFirst() != null && AppUtils.isNotEmpty(simCard.getFirst().getLabel())) {
            imageLeft.getImageView().setImageResource(simCard.getFirst().getId());
            imageLeft.setImagenDatoSim(simCard.getFirst());
            imageLeft.setOnClickListener(this.firstClickListener);
        } else {
            imageLeft.getImageView().setImageDrawable(null);
            imageLeft.setImagenDatoSim(null);
            imageLeft.setOnClickListener(null);
        }
        // Unlike the left image, the right and middle images are bound unconditionally, so second
        // and third must be non-null; a null one throws at getId.
        imageRight.setImagenDatoSim(simCard.getSecond());
        imageRight.setOnClickListener(this.secondClickListener);
        // The IdLabel id is used directly as a drawable resource id.
        imageRight.getImageView().setImageResource(simCard.getSecond().getId());
        imageMiddle.setImagenDatoSim(simCard.getThird());
        imageMiddle.setOnClickListener(this.thirdClickListener);
        imageMiddle.getImageView().setImageResource(simCard.getThird().getId());
        return itemView;
    }
}
