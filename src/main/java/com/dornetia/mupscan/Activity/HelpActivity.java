/*
 * Shows a help page chosen by extras from the launching intent. V_Lang picks the English layout
 * when it is exactly "en" and the Arabic one otherwise, V_Title fills the heading, and V_Index
 * selects which text to load. onCreate must set the layout before the views are looked up, and the
 * text is written only after that lookup. Index 0 fills three text views in the chosen language,
 * and Action opens an explanation video in an outside app.
 */
package com.dornetia.mupscan.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dornetia.mupscan.R;

public class HelpActivity extends Activity {

    TextView tvTitle, tvTxt1, tvTxt2,tvTxt3;
    Button btnAction;
    EditText etAnswer;
    Spinner spChoice;
    ImageView ivImage;

    String V_Index, V_Title = "", V_Lang ;
    int index;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras returns null when the intent has no extras, and V_Lang must be present too, or
        // the calls below throw NullPointerException.
        Bundle bundle = getIntent().getExtras();
        V_Index = bundle.getString("V_Index");
        V_Title = bundle.getString("V_Title");
        V_Lang = bundle.getString("V_Lang");
        // Any value other than exactly "en", including "EN", selects the Arabic layout.
        if (V_Lang.equals("en")) {
            setContentView(R.layout.general_msg);
        } else {
            setContentView(R.layout.general_msg_ar);
        }
        // Views can only be found after setContentView, and CalcData writes into tvTxt1..3, so
        // this order is required.
        Initialize_Views();
        CalcData();
    }
    private void Initialize_Views() {
        tvTitle = findViewById(R.id.tvTitle);
        // A missing title leaves the heading empty, since setText treats null as empty text.
        tvTitle.setText(V_Title);
        btnAction = findViewById(R.id.btnAction);
        tvTxt1 = findViewById(R.id.tvTxt1);
        tvTxt2 = findViewById(R.id.tvTxt2);
        tvTxt3 = findViewById(R.id.tvTxt3);

    }
    private void CalcData() {
        // V_Index must hold a decimal integer, or parseInt throws NumberFormatException; values
        // outside 0..3 match no case and leave the layout's own text in place.
        index = Integer.parseInt(V_Index);
        switch (index) {
            case 0:			GetHelp1();			break;
            case 1:			GetHelp2();			break;
            case 2:			GetHelp3();			break;
            case 3:			GetHelp4();			break;
        }
    }
    private void GetHelp1() {

        // Repeats the language test from onCreate, so the text always matches the layout that was
        // loaded.
        if (V_Lang.equals("en")) {
            tvTxt1.setText("This application is designed to combat the phenomenon of counterfeiting in medicinal products. \n\nThe design of this application is based on having a non-duplicate serial number (S/N) for each package . \n\n\nFeatures : \n\n- The objective of this application is to compare and match the printed data of the package with the Two-dimensional (2D) barcodes (data matrix) . \n\nPlease scan the code and check the following data printed on the package and compare it with the ones shown on the application screen:  \n\nSerial number (S/N) . \nGlobal Trade Item Number (GTIN) . \nBatch number (B.N) . \nExpiry date (EXP) . \n\n\nHow to use the application :\n\n1-Scan the code using the app . \n\n2-Compare the serial number data (S/N) and the rest of the data shown on the application screen with the ones printed on the package.\n\n3-If you find a difference in the serial number (S/N) or any of the previous data, this package is considered not original (report non-original packages).  \n\n4-If you find that the data matches, please check another package other than the one that was checked using (Scan another package) feature . \n\n5-If you find a duplicate serial number (S/N), then this package is considered not original (report non-original packages). \n\n6- In case of scanning Acme Product you can verify the serial number with the company's main server . \n\n\nGeneral Tips :\n\n1-If you have more than one package of the same product, check them with your eyes and focus on the serial number (S/N).\n\n2-If you notice that the serial number (S/N) is repeated in more than one package, then this product is not original.\n\n3-Examine the packaging with your eyes and note the quality of the sealing.\n\n\n");
            tvTxt2.setText(" Explanation video :");
            tvTxt3.setText(" Press the following video link .\n");
        }else {

            tvTxt1.setText("تم تصميم هذا التطبيق لمكافحة ظاهرة الغش في المستحضرات الطبية.\n\nتعتمد فكرة التطبيق على وجود رقم تسلسلى غير مكرر لكل عبوة.\n\n\nالهدف من التطبيق : \n\n- مقارنة ومطابقة البيانات المطبوعة على العبوة مع بيانات الكود الثنائى (data matrix)  . \n\nمن فضلك امسح الكود وتحقق من البيانات التالية المطبوعة على العبوة وقارنها بمثيلاتها الظاهرة أمامك على شاشة التطبيق : \n\nالرقم التسلسلى (S/N). \nالكود العالمي للمستحضر (GTIN). \nرقم التشغيلة (B.N). \nتاريخ انتهاء الصلاحية  (EXP). \n\n\nكيفية استخدام البرنامج: \n\n1-امسح الكود باستخدام التطبيق . \n\n2-قارن بيانات الرقم التسلسلي (S/N) وباقي البيانات الظاهرة امامك على شاشة التطبيق بمثيلاتها المطبوعة على العبوة . \n\n3-إذا وجدت اختلاف فى الرقم التسلسلي أو أى من البيانات السابقة فإن هذه العبوة تعتبر غير أصلية . \n\n4-اذا وجدت البيانات مطابقة من فضلك افحص عبوة اخرى غير التي تم فحصها باستخدام خاصية تحقق من عبوة اخرى  . \n\n5- اذا وجدت الرقم التسلسلي (S/N) مكرر فان هذه العبوة تعتبر غير اصلية (ابلغ عن العبوات غير الاصلية ).\n\n6- فى حالة فحص عبوة من مستحضرات شركة أكمي يمكن التأكد من الرقم التسلسلى من الحاسب الرئيسى للشركة . \n\n\nنصائح عامة : \n\n1-اذا توفر لديك اكثر من عبوة من نفس المنتج افحصهم بعينك وركز على الرقم التسلسلي(S/N). \n\n2-اذا لاحظت ان الرقم التسلسلي (S/N)متكرر في اكثر من عبوة فإن هذا المنتج غير اصلي. \n\n3-افحص بعينك العبوة ولاحظ جودة التقفيل. \n\n");
            tvTxt2.setText("فيديو توضيحى لكيفية استخدام البرنامج :");
            tvTxt3.setText("اضغط على رابط الفيديو التالى :\n");

        }

    }
    private void GetHelp2() {

    }
    private void GetHelp3() {

    }
    private void GetHelp4() {

    }

    /**
     * Public with a single View parameter, the form a layout's onClick attribute needs;
     * ACTION_VIEW hands the web address to whichever app handles it, and with none installed
     * startActivity throws ActivityNotFoundException.
     */
    public void Action(View view) {
        Uri uri = Uri.parse("https://www.youtube.com/watch?v=fnvS2lt9pAU&t=1s");
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(intent);
    }


    @Override
    public void onBackPressed() 
    {
        // Keeps the default behaviour, which finishes this activity.
        super.onBackPressed();
    }

}
