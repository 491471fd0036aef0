/*
 * Hosts a barcode scan screen built on the ZXing embedded scanner. onCreate inflates the layout,
 * wires a torch listener and the flash buttons, and can turn the torch on from an intent extra. It
 * then hands the view to a CaptureManager and starts decoding. The lifecycle, key and permission
 * callbacks forward to that same CaptureManager or scanner view, so both must be set in onCreate
 * before those callbacks run. Torch state lives in cameraFlashOn, and each handler catches its own
 * exceptions and reports them under its own message code.
 */
package arb.mhm.arbbarcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import arb.mhm.arbstandard.ArbGlobal;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class ArbBarcodeActivity extends AppCompatActivity
{
    /**
     * Error keys passed to ArbGlobal.addError. Each code is used by exactly one handler, for
     * example Barcode001 by onCreate and Barcode009 by updateView, so a logged code points to the
     * failing method.
     */
    public final String Mes001 = "Barcode001";
    public final String Mes002 = "Barcode002";
    public final String Mes003 = "Barcode003";
    public final String Mes004 = "Barcode004";
    public final String Mes005 = "Barcode005";
    public final String Mes006 = "Barcode006";
    public final String Mes007 = "Barcode007";
    public final String Mes008 = "Barcode008";
    public final String Mes009 = "Barcode009";

// variable ---------------------------

    private DecoratedBarcodeView barcodeScannerView;
    private View turnflashOn;
    private View turnflashOff;
    /**
     * Mirrors the torch state as last reported by TorchEventListener; it starts false.
     */
    private boolean cameraFlashOn = false;
    private CaptureManager capture;
    /**
     * Intent extra key; only a true boolean under it makes onCreate switch the torch on before
     * scanning starts.
     */
    public final String CAMERA_FLASH_ON = "CAMERA_FLASH_ON";

    /**
     * Receives torch on and off callbacks from the scanner view, copies the state into the
     * activity and refreshes the flash buttons.
     */
    public class TorchEventListener implements DecoratedBarcodeView.TorchListener
    {
        private ArbBarcodeActivity activity;

        public TorchEventListener(ArbBarcodeActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onTorchOn()
        {
            activity.cameraFlashOn = true;
            activity.updateView();
        }

        @Override
        public void onTorchOff()
        {
            activity.cameraFlashOn = false;
            activity.updateView();
        }
    }

// function ---------------------------

    public DecoratedBarcodeView initializeContent()
    {
        setContentView(R.layout.arb_barcode);
        return findViewById(R.id.zxing_barcode_scanner);
    }

// event ====================================

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
       try
       {
           barcodeScannerView = initializeContent();

           // keep the flashlight buttons in sync with the torch state
           DecoratedBarcodeView.TorchListener listener = new ArbBarcodeActivity.TorchEventListener(this);
           barcodeScannerView.setTorchListener(listener);

           // Both buttons must be looked up before updateView runs below, since it changes their
           // visibility.
           turnflashOn = findViewById(R.id.switch_flashlight_on);
           turnflashOff = findViewById(R.id.switch_flashlight_off);

           Intent intent = getIntent();
           // The listener is registered above before the torch is switched here, so its callback
           // can set cameraFlashOn. A missing extra or a false value leaves the torch off.
           if (intent.hasExtra(CAMERA_FLASH_ON) && intent.getBooleanExtra(CAMERA_FLASH_ON,false)) {
               barcodeScannerView.setTorchOn();
               updateView();
           }

           capture = new CaptureManager(this, barcodeScannerView);
           // Reads scan options from the launching intent and any saved state; this has to happen
           // before decode starts.
           capture.initializeFromIntent(getIntent(), savedInstanceState);
           capture.decode();
       }
       catch (Exception e)
       {
           ArbGlobal.addError(Mes001, e);
       }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try
        {
            capture.onDestroy();
        }
        catch (Exception e)
        {
            ArbGlobal.addError(Mes004, e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        try
        {
            // The scanner view sees the key first, and the default activity handling runs only
            // when the scanner view does not consume it. An exception reports the key as not
            // handled.
            return  barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
        }
        catch (Exception e)
        {
            ArbGlobal.addError(Mes007, e);
            return false;
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();
        try
        {
            capture.onPause();
        }
        catch (Exception e)
        {
            ArbGlobal.addError(Mes003, e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        try
        {
            capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        catch (Exception e)
        {
            ArbGlobal.addError(Mes006, e);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            capture.onResume();
        }
        catch (Exception e)
        {
            ArbGlobal.addError(Mes002, e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        try
        {
            capture.onSaveInstanceState(outState);
        }
        catch (Exception e)
        {
            ArbGlobal.addError(Mes005, e);
        }
    }

    /**
     * Only asks the scanner view to switch the torch. cameraFlashOn changes when
     * TorchEventListener reports the new state, and that callback then calls updateView.
     */
    public void toggleFlash(View view)
    {
        try
        {
            if (cameraFlashOn) barcodeScannerView.setTorchOff();
            else barcodeScannerView.setTorchOn();
        }
        catch (Exception e)
        {
            ArbGlobal.addError(Mes008, e);
        }
    }

    /**
     * Shows exactly one of the two flash buttons: with the torch on only the turn-off button is
     * visible, otherwise only the turn-on button.
     */
    public void updateView()
    {
        try
        {
            if (cameraFlashOn)
            {
                turnflashOn.setVisibility(View.GONE);
                turnflashOff.setVisibility(View.VISIBLE);
            }
            else
            {
                turnflashOn.setVisibility(View.VISIBLE);
                turnflashOff.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            ArbGlobal.addError(Mes009, e);
        }
    }

}
