/*
 * Shows a counter that goes up every two seconds for fifty seconds and then shows Finished. The
 * timer is cancelled when the activity is destroyed.
 */
package normelin.com.valjiRetailer;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class TestActivity extends AppCompatActivity {

    TextView txtNum;
    public int counter;
    CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        txtNum = (TextView) findViewById(R.id.txtNum);
        timer = new CountDownTimer(50000, 2000)

        {
            public void onTick(long millisUntilFinished) {
                // The value is shown before the increment, so the first tick shows 0.
                txtNum.setText(String.valueOf(counter));
                counter++;
            }

            public void onFinish() {
                txtNum.setText("Finished");
            }
        }.

                start();


    }

    @Override
    protected void onDestroy() {
        // Cancelling stops later ticks from updating the view after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }
}
