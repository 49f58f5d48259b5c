import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class ComputeAverage {
    static String INPUT_FILE = "RF_WQFM_10_20";
    static String OUTPUT_FILE = "OUTPUT_FILE";
    static double NUM_TAXA = 15;
    public static void main(String[] args) throws FileNotFoundException, IOException {
        /* Reading the input and output file names and the number of taxa */
        System.out.println("No. args = " + args.length);
        // Exits before any static default is used, so the initial values of INPUT_FILE,
        // OUTPUT_FILE and NUM_TAXA are never read.
        if(args.length != 3){
            System.out.println("USAGE: java ... <input-file> <output-file> <num-taxa>");
            System.exit(-1);
        }
        INPUT_FILE = args[0];
        OUTPUT_FILE = args[1];
        NUM_TAXA = Double.parseDouble(args[2]);
        /* Scanning for each line */
        Scanner scanner = new Scanner(new File(INPUT_FILE));
        
        //This list will contain all the metrics from all the folders.
        List<MetricsPerFolder> list_metrics_per_folder = new ArrayList<>();
        //To keep track of how many unique folders are there we keep a list
        List<String> folders_list = new ArrayList<>();   
        
        while(scanner.hasNextLine()){
            String line = scanner.nextLine();            
            
            // Each line must hold a path and four space-separated integers separated by exactly
            // two tabs; otherwise parts[1] or values[3] throws.
            String[] parts = line.split("\t\t");
            // Only the first path segment names the folder, so "a/x" and "a/y" are grouped
            // together.
            String folderName = parts[0].split("/")[0];
            
            String[] values = parts[1].split(" ");
            int fp = Integer.parseInt(values[0]);
            int fn = Integer.parseInt(values[1]);
            int est_edges = Integer.parseInt(values[2]);
            int true_edges = Integer.parseInt(values[3]);
            
            //Add the folder to the list if not already present
            if(!folders_list.contains(folderName)){
                folders_list.add(folderName);
            }
           
            //Add the current metric to a list of all metrics.
            list_metrics_per_folder.add(new MetricsPerFolder(folderName, fp, fn, est_edges, true_edges));
        }
        
        /* Now calculate the averaged metrics (avg fp, avg fn, avg rf) for each entry */
        List<AvgMetricsPerFolder> avgMetricsFolderList = new ArrayList<>();
        // One average entry per input line, in input order.
        list_metrics_per_folder.forEach((m) -> {
            AvgMetricsPerFolder avgMet = new AvgMetricsPerFolder();
            avgMet.calculateMetric(m);
            avgMetricsFolderList.add(avgMet);
        });
        
        List<PerFolder> per_folder_list = new ArrayList<>();
        
        //Create a folder and add to list
        for(int i = 0; i < folders_list.size(); i++){
            per_folder_list.add(new PerFolder());     
            per_folder_list.get(i).folder = folders_list.get(i);
        }
       
        //Fill in the folder - specific values.
        for(int i = 0; i < avgMetricsFolderList.size(); i++){
            
            AvgMetricsPerFolder avgM = avgMetricsFolderList.get(i);
            
            //Check for equality of folder name
            for(int j = 0; j < per_folder_list.size(); j++){
                // A line whose folder matches no entry is dropped; every name was added above, so
                // each average lands in exactly one folder.
                if(per_folder_list.get(j).folder.equals(avgM.folder)){
                    //Add the corresponding metric for that folder.
                    per_folder_list.get(j).list_avg_metrics_per_folder.add(avgM);
                }
            }
        }
        
        /*Compute mean and standard error for all folders.*/
        per_folder_list.forEach((p) -> {
            p.calculateValues();
        });
        
        /*Print each value */
        per_folder_list.forEach((p) -> {
            p.printValues();
            System.out.println("--------------------------------------------------");
        });
        
        /*Clear OUTPUT_FILE before appending*/
        
        try(FileWriter fw = new FileWriter(OUTPUT_FILE, false);
        BufferedWriter bw = new BufferedWriter(fw);
        PrintWriter out = new PrintWriter(bw))
        {
            out.print("");
        } catch (IOException e) {
            throw e;
        }
        
        /*Writing to file*/
        try(FileWriter fw = new FileWriter(OUTPUT_FILE, true);
        BufferedWriter bw = new BufferedWriter(fw);
        PrintWriter out = new PrintWriter(bw))
        {
             for(PerFolder p : per_folder_list){
                out.println("Folder Name: " + p.folder);
                out.printf("Avg Branch rate: %.9f\n", p.mean_rf_rate);
                out.printf("Std. Error: %.9f\n", p.std_error);
                // num_folders counts input lines for this folder, not distinct folders.
                out.printf("No. Folders: %d\n", p.num_folders);
                out.println("---------------------------------------------------");
            }
            // PrintWriter hides write errors such as a full disk; report them instead.
            if(out.checkError()) throw new IOException("Could not write " + OUTPUT_FILE);
        } catch (IOException e) {
            throw e;
        }
    }
    static class PerFolder{
        List<AvgMetricsPerFolder> list_avg_metrics_per_folder = new ArrayList<>();
        String folder;
        int num_folders = 0;
        double mean_rf_rate = 0.0;
        double std_error = 0.0;
        PerFolder(){}
        void calculateValues(){
            std_error = 0.0;
            mean_rf_rate = 0.0;
            // Throws if this folder received no metrics; every folder in the list gets at least
            // one line, so this only holds when called from main after the fill-in loop.
            this.folder = list_avg_metrics_per_folder.get(0).folder;
            this.num_folders = list_avg_metrics_per_folder.size();
            //Calculate mean rate per folder
            for(int i  = 0; i < list_avg_metrics_per_folder.size(); i++){
                AvgMetricsPerFolder m = list_avg_metrics_per_folder.get(i);
                // The mean is taken over avg_fp (fp / est_edges) alone, not avg_rf or avg_fn,
                // although the output labels it a branch rate.
                this.mean_rf_rate += m.avg_fp;
            }
            mean_rf_rate /= num_folders;
            
            //Calculate variance per folder
            double variance = 0.0;
            for(int i = 0; i < list_avg_metrics_per_folder.size(); i++){
                AvgMetricsPerFolder m = list_avg_metrics_per_folder.get(i);
                variance += (m.avg_fp - this.mean_rf_rate) * (m.avg_fp - this.mean_rf_rate);
            }
            // Population variance (divides by n, not n - 1). Example: rates 0.1 and 0.3 give mean
            // 0.2, variance 0.01, std dev 0.1, std error 0.1 / sqrt(2) ≈ 0.0707.
            variance = variance / num_folders;
            
            //Calculate standard deviation per folder
            double std_dev = Math.sqrt(variance);
            
            //Calculate std error per folder
            this.std_error = std_dev / Math.sqrt(this.num_folders);
        }

        @Override
        public String toString() {
            return "PerFolder{" + "folder=" + folder + ", num_folders=" + num_folders + ", mean_rf_rate=" + mean_rf_rate + ", std_error=" + std_error + '}';
        }
        private void printValues() {
            System.out.println("Folder Name: " + this.folder);
            System.out.printf("Avg Branch Rate: %.9f\n", this.mean_rf_rate);
            System.out.printf("Std. Error = %.9f\n", this.std_error);
            System.out.println("No. Folders = " + this.num_folders);
        }
    }
    static class AvgMetricsPerFolder {
        String folder;
        double avg_fp;
        double avg_fn;
        double avg_rf;
        AvgMetricsPerFolder(){}
        void calculateMetric(MetricsPerFolder m){
            this.folder = m.folder;
            // Double division, so est_edges of 0 gives Infinity or NaN rather than an exception;
            // the same holds for true_edges below.
            this.avg_fp = (double)m.fp / m.est_edges;
            this.avg_fn = (double)m.fn / m.true_edges;
            // An unrooted binary tree on n taxa has 2n - 6 internal edge bipartitions counted on
            // both sides. Example: NUM_TAXA 15 gives 24, so fp 3 and fn 3 give 0.25. This reads
            // the static NUM_TAXA, so it must be set before calculateMetric runs.
            this.avg_rf = (m.fp + m.fn) / (2.0*NUM_TAXA - 6);
        }

        @Override
        public String toString() {
            return "AvgMetricsPerFolder{" + "folder=" + folder + ", avg_fp=" + avg_fp + ", avg_fn=" + avg_fn + ", avg_rf=" + avg_rf + '}';
        }
    }
    
    static class MetricsPerFolder{
        String folder;
        int fp; 
        int fn; 
        int est_edges; 
        int true_edges;
        public MetricsPerFolder(String folder, int fp, int fn, int est_edges, int true_edges) {
            this.folder = folder;
            this.fp = fp;
            this.fn = fn;
            this.est_edges = est_edges;
            this.true_edges = true_edges;
        }
        @Override
        public String toString() {
            return "MetricsPerFolder{" + "folder=" + folder + ", fp=" + fp + ", fn=" + fn + ", est_edges=" + est_edges + ", true_edges=" + true_edges + '}';
        }
    }
}
