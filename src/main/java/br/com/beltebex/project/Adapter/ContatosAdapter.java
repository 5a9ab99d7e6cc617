/*
 * RecyclerView adapter that shows each ChatRoom as one item_contato row with the guest's name and
 * the room's last message. Taps on a row go to the AdapterOnClickListener with the row's adapter
 * position, and the listener can turn that position back into the room with getChatRoom. The
 * listener has to be set through setmAdapterOnClickListener before any row can be tapped, because
 * the click handler calls it directly.
 */
package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.beltebex.project.Classes.ChatRoom;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.R;

import java.util.List;

public class ContatosAdapter extends RecyclerView.Adapter<ContatosAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The caller's list is kept by reference, so later changes to it only show once the adapter is
     * notified.
     */
    private List<ChatRoom> mList;
    private AdapterOnClickListener mAdapterOnClickListener;

    public ContatosAdapter(Context context, List<ChatRoom> list) {
        mContext = context;
        mList = list;
    }

    public void setmAdapterOnClickListener(AdapterOnClickListener listener) {
        mAdapterOnClickListener = listener;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getItemCount minus one.
     */
    public ChatRoom getChatRoom(int position) {
        return mList.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_contato, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChatRoom chatRoom = mList.get(position);
        // Every room needs a non-null Guest, or binding its row throws.
        holder.tv_nome.setText(chatRoom.Guest.Name);
        holder.tv_mensagem.setText(chatRoom.LastMessage);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_nome;
        TextView tv_mensagem;

        ViewHolder(View itemView) {
            super(itemView);
            tv_nome = itemView.findViewById(R.id.tv_nome);
            tv_mensagem = itemView.findViewById(R.id.tv_mensagem);
            // One click listener is attached per ViewHolder when it is created, not per bind, so
            // recycled rows reuse it and read their current position at click time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is RecyclerView.NO_POSITION (-1) while the row's data is
                    // being changed or removed, and the listener receives that value as it is.
                    mAdapterOnClickListener.onAdapterOnClickListener(view, getAdapterPosition());
                }
            });
        }
    }
}
