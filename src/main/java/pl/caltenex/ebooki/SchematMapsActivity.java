/*
 * Hosts a SchematMapsZoomView for one schemat map whose description arrives as a serialized byte
 * array in the intent. onCreate decodes it into a SchematMap with its layers, hands it to the view
 * and registers itself as the selection listener. When a layer with a sound is switched on,
 * onSelected plays that sound on a new thread, and onPause stops and releases mediaPlayer if it is
 * set.
 */
package pl.caltenex.ebooki;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Objects;

import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.view.AppUtils;

public class SchematMapsActivity extends Activity implements SelectionListener
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schemat_maps);
        SchematMapsZoomView zoomView = (SchematMapsZoomView) findViewById(R.id.zoomView);
        try

        {
            // Fields are read in the order they were written: id, image path, marker path, width,
            // height, image path again, color map path, layer count, then per layer color, two
            // image paths and sound. A missing extra or a short stream throws and is caught below,
            // leaving the view without a schemat.
            byte[] schematData = getIntent().getByteArrayExtra("SCHEMAT_MAPS_DATA");
            ByteArrayInputStream bis = new ByteArrayInputStream(schematData);
            DataInputStream dis = new DataInputStream(bis);

            String schematId = dis.readUTF();
            String imagePath = dis.readUTF();
            String markerPath = dis.readUTF();
            SchematMap schemat = new SchematMap(schematId, imagePath, markerPath);
            schemat.width = dis.readInt();
            schemat.height = dis.readInt();
            // This second image path overwrites the one passed to the constructor.
            schemat.imagePath = dis.readUTF();
            schemat.colorMapPath = dis.readUTF();

            int layersCount = dis.readInt();
            for (int i = 0; i < layersCount; i++)
            {
                SchematLayer layer = new SchematLayer(Objects.requireNonNull(new SchematMap()));
                layer.color = dis.readInt();
                layer.imagePath = dis.readUTF();
                layer.imagePath2 = dis.readUTF();
                String sound = dis.readUTF();
                // An empty sound string means the layer has no sound; it is stored as null, which
                // the view checks before calling onSelected.
                layer.soundPath = sound.length()==0?null:sound;
                schemat.layers.add(layer);
            }

            zoomView.setSchemat(schemat);
            zoomView.setListener(this);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        ImageView closeButton = (ImageView) findViewById(R.id.backButton);
        if (closeButton != null)
        {
            closeButton.setOnClickListener(new CloseClickListener(this));
        }

        BookTools.addVersionLabel(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        AppUtils.sendScreenName("Schemat Maps");
    }

    @Override
    public final void onSelected(String path)
    {

        System.out.println("play sound " + path);
        // Playback is started on its own thread rather than the UI thread.
        new Thread(new SoundPlayerRunnable(this, path)).start();
    }

    MediaPlayer mediaPlayer;

    @Override
    protected void onPause()
    {
        stopSound();
        super.onPause();
    }

    /**
     * Stop and release sit in separate try blocks so release still runs if stop throws; clearing
     * the field makes later calls do nothing.
     */
    public final void stopSound()
    {
        if (mediaPlayer != null)
        {
            try
            {
                if (mediaPlayer.isPlaying())
                {
                    mediaPlayer.stop();
                }
            }
            catch (Exception e)
            {

            }
            try
            {
                mediaPlayer.release();
            }
            catch (Exception e)
            {
            }
            mediaPlayer = null;

        }
    }

}
