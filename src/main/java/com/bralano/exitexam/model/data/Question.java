package com.bralano.exitexam.model.data;

import java.util.ArrayList;

/**
 * One quiz question: its text, options and correct answer as the server sends them, plus what the
 * player did with it (the chosen option, whether it was attended and answered correctly).
 */
public class Question implements java.io.Serializable {
    private int id;
    private String question = "";
    private String questionType = "";
    private String category = "";
    private String subcategory = "";
    private String level = "";
    private String note = "";
    private String image = "";
    private final ArrayList<String> options = new ArrayList<>();
    // the text of the correct option
    private String answer = "";
    // the text of the option the player chose, "none" while unanswered
    private String selectedAnswer = "none";
    // the label ("A" to "E") of the option the player chose, "none" while unanswered
    private String selectedLabel = "none";
    private boolean attended;
    private boolean correct;

    public Question() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    public void addOption(String option) {
        options.add(option);
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getSelectedAnswer() {
        return selectedAnswer;
    }

    public void setSelectedAnswer(String selectedAnswer) {
        this.selectedAnswer = selectedAnswer;
    }

    public String getSelectedLabel() {
        return selectedLabel;
    }

    public void setSelectedLabel(String selectedLabel) {
        this.selectedLabel = selectedLabel;
    }

    public boolean isAttended() {
        return attended;
    }

    public void setAttended(boolean attended) {
        this.attended = attended;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }
}
