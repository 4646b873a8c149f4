/*
 * Shows a dialog asking for an e-mail address as soon as it is constructed, keeping the measure
 * type passed in. Submit checks the address with isValidEmail: an invalid address shows
 * measure_dialog1 and hides measure_dialog3. A valid address dismisses the input dialog and opens
 * a second dialog built from the success layout. Text sizes for both layouts are set from
 * GlobalTextSize right after each layout is inflated.
 */
package com.welvizo.angelcare;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare_cn_kiss.R;

public class dialogOutputData {
    //Alertdialog view site
    private View AlertDialogViewOutputData;
    /**
     * Created and shown at the end of the constructor, and dismissed by the submit listener once a
     * valid address is entered.
     */
    protected AlertDialog AlertDialogOutputData;
    //Alertdialog view site SUCCESS page
    private View AlerDialogViewLayoutSuccess;
    /**
     * Reassigned with a freshly inflated view on every valid submit.
     */
    protected AlertDialog AlertDialogLayoutSuccess;

    Context context;
    int measureType;

    //layout added
    private EditText emailEdit;
    private Button BtnSubmit;

    private LinearLayout measure_dialog1;
    private LinearLayout measure_dialog3;



    public dialogOutputData(Context mCurrentContext,int mMeauseType){
        measureType=mMeauseType;
        context=mCurrentContext;

        LayoutInflater factory = LayoutInflater.from(context);
        AlertDialogViewOutputData = factory.inflate(R.layout.dialog_output_data_measure_chart, null);
        measure_dialog1=(LinearLayout)AlertDialogViewOutputData.findViewById(R.id.measure_dialog1);
        measure_dialog3=(LinearLayout)AlertDialogViewOutputData.findViewById(R.id.measure_dialog3);
        BtnSubmit=(Button) AlertDialogViewOutputData.findViewById(R.id.btn_submit);
        emailEdit=(EditText) AlertDialogViewOutputData.findViewById(R.id.emailEdit);

        measure_dialog1=(LinearLayout)AlertDialogViewOutputData.findViewById(R.id.measure_dialog1);

        //layout setting
        MyApplication.setTextSize((TextView) AlertDialogViewOutputData.findViewById(R.id.measure_output_data_title), GlobalTextSize.REMIND_TEXT_XL);
        MyApplication.setTextSize((TextView) AlertDialogViewOutputData.findViewById(R.id.measure_output_data_email),GlobalTextSize.HOME_PAGE_RUNNER);
        MyApplication.setTextSize((TextView) AlertDialogViewOutputData.findViewById(R.id.measure_output_data_text1), GlobalTextSize.HOME_PAGE_RUNNER);
        MyApplication.setTextSize((TextView) AlertDialogViewOutputData.findViewById(R.id.measure_output_data_text2),GlobalTextSize.HOME_PAGE_RUNNER);
        MyApplication.setTextSize(BtnSubmit,GlobalTextSize.REMIND_TEXT_XL);
        MyApplication.setTextSize(emailEdit,GlobalTextSize.HOME_PAGE_RUNNER);

        // The listener is attached before AlertDialogOutputData is assigned. It reads that field
        // only on a click, and a click can only happen after the constructor has shown the dialog.
        BtnSubmit.setOnClickListener(new Button.OnClickListener(){     	//創建監聽
            public void onClick(View view) {
                // The second test repeats the first, so exactly one branch runs per click; on an
                // invalid address the input dialog stays open for another try.
                if(!isValidEmail(emailEdit.getText().toString())){
                    measure_dialog1.setVisibility(View.VISIBLE);
                    measure_dialog3.setVisibility(View.GONE);
                }else if(isValidEmail(emailEdit.getText().toString())){
                    measure_dialog1.setVisibility(View.GONE);
                    measure_dialog3.setVisibility(View.INVISIBLE);
                    AlertDialogOutputData.dismiss();
                    LayoutInflater factory = LayoutInflater.from(context);
                    // The success layout is inflated anew on each valid submit, so every success
                    // dialog gets its own view tree.
                    AlerDialogViewLayoutSuccess = factory.inflate(R.layout.dialog_output_success_measure_chart, null);
                    MyApplication.setTextSize((TextView) AlerDialogViewLayoutSuccess.findViewById(R.id.dialogOutputSuccessTitle),GlobalTextSize.REMIND_TEXT_XL);
                    MyApplication.setTextSize((TextView) AlerDialogViewLayoutSuccess.findViewById(R.id.dialogOutputSuccessTextView1), GlobalTextSize.HOME_PAGE_RUNNER);
                    MyApplication.setTextSize((TextView) AlerDialogViewLayoutSuccess.findViewById(R.id.dialogOutputSuccessTextView2), GlobalTextSize.HOME_PAGE_RUNNER);
                    MyApplication.setTextSize((TextView) AlerDialogViewLayoutSuccess.findViewById(R.id.dialogOutputSuccessTextView3),GlobalTextSize.HOME_PAGE_RUNNER);

                    AlertDialogLayoutSuccess = new AlertDialog.Builder(context).create();
                    AlertDialogLayoutSuccess.setView(AlerDialogViewLayoutSuccess);
                    AlertDialogLayoutSuccess.show();
                    try{

                        // Switches on the constructor's measure type; each listed value and the
                        // default only print a fixed word to standard output.
                        int tmepInt = mMeauseType;
                        switch (tmepInt) {
                            case 22:
                                System.out.println("test1");
                                break;
                            case 23:
                                System.out.println("test2");
                                break;
                            case 24:
                                System.out.println("test3");
                                break;
                            case 25:
                                System.out.println("test4");
                                break;
                            case 26:
                                System.out.println("test5");
                                break;
                            case 65:
                                System.out.println("test6");
                                break;
                            case 66:
                                System.out.println("test7");
                                break;
                            default:
                                System.out.println("test");
                                break;

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        });

        //setting measure dialog view
        AlertDialogOutputData = new AlertDialog.Builder(context).create();
        AlertDialogOutputData.setView(AlertDialogViewOutputData);
        AlertDialogOutputData.show();


    }

    public static boolean isValidEmail(String email) {
        boolean isValid = false;
        // A null address returns false without running the pattern.
        if (email == null) return isValid;
        String expression = "^([\\w]+)(([-\\.][\\w]+)?)*@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([\\w-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        isValid = email.matches(expression);
        return isValid;
    }
}
