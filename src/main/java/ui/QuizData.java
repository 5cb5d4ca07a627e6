package ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The constructor must read the lists in exactly the order writeToParcel writes them; a parcel has
 * no field names, so one swap shifts every later list.
 */
public class QuizData implements Parcelable {
    public ArrayList questions, optionsA, optionsB, optionsC, optionsD, answers,
            explanations, categories, titles, images, extras;

    protected QuizData(Parcel in) {
        questions = in.createStringArrayList();
        optionsA = in.createStringArrayList();
        optionsB = in.createStringArrayList();
        optionsC = in.createStringArrayList();
        optionsD = in.createStringArrayList();
        answers = in.createStringArrayList();
        explanations = in.createStringArrayList();
        categories = in.createStringArrayList();
        titles = in.createStringArrayList();
        images = in.createStringArrayList();
        // extras goes through writeList, so unlike the string-only lists it can hold other types
        // Parcel supports; it is read back with a null class loader.
        extras = in.readArrayList(null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a length of -1 and is read back as null.
        dest.writeStringList(questions);
        dest.writeStringList(optionsA);
        dest.writeStringList(optionsB);
        dest.writeStringList(optionsC);
        dest.writeStringList(optionsD);
        dest.writeStringList(answers);
        dest.writeStringList(explanations);
        dest.writeStringList(categories);
        dest.writeStringList(titles);
        dest.writeStringList(images);
        dest.writeList(extras);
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
