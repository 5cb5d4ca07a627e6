/*
 * Carries a quiz's questions, four option lists, answers, explanations, notes, selected answers,
 * image entries and an order list between Android components as a Parcelable. writeToParcel and
 * the parcel constructor must handle the eleven lists in the same order, since a Parcel is read
 * back strictly in sequence.
 */
package ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class QuizData implements Parcelable {
    public ArrayList<String> questionList, optionAList, optionBList, optionCList, optionDList, answerList,
            explanationList, noteList, selectedAnswerList, imageList;
    public ArrayList<Integer> orderList;

    /**
     * The only constructor, so every instance is rebuilt from a parcel, normally through CREATOR.
     */
    protected QuizData(Parcel in) {
        questionList = in.createStringArrayList();
        optionAList = in.createStringArrayList();
        optionBList = in.createStringArrayList();
        optionCList = in.createStringArrayList();
        optionDList = in.createStringArrayList();
        answerList = in.createStringArrayList();
        explanationList = in.createStringArrayList();
        noteList = in.createStringArrayList();
        selectedAnswerList = in.createStringArrayList();
        imageList = in.createStringArrayList();
        // orderList goes through writeList, so unlike the string-only lists it holds Integers; it is
        // read back with a null class loader.
        orderList = in.readArrayList(null);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a length of -1 and read back as null, so lists that were never
        // set stay null after the round trip.
        dest.writeStringList(questionList);
        dest.writeStringList(optionAList);
        dest.writeStringList(optionBList);
        dest.writeStringList(optionCList);
        dest.writeStringList(optionDList);
        dest.writeStringList(answerList);
        dest.writeStringList(explanationList);
        dest.writeStringList(noteList);
        dest.writeStringList(selectedAnswerList);
        dest.writeStringList(imageList);
        dest.writeList(orderList);
    }

    public static final Creator<QuizData> CREATOR = new Creator<QuizData>() {
        @Override
        public QuizData createFromParcel(Parcel in) {
            return new QuizData(in);
        }

        @Override
        public QuizData[] newArray(int size) {
            return new QuizData[size];
        }
    };
}
