/*
 * Orders the nodes of a weighted matrix into a nearest-neighbour tour, using a stack to step back
 * when a node has no unvisited neighbour left.
 */
package com.meldavo.map.navigation.favorites;

import com.meldavo.map.navigation.ShortestPath;

import java.util.ArrayList;
import java.util.Stack;

public class TSPCalculator {

    /**
     * The stack is empty again after each calculateTsp call, so an instance can be reused.
     */
    private Stack<Integer> stack;

    public TSPCalculator() {
        stack = new Stack<Integer>();
    }

    /**
     * From the node on top of the stack, picks the unvisited node with the lowest weight above -1,
     * pushes it and appends it; if there is none, it pops and retries from the previous node. For
     * example, weights of 5 from 0 to 1 and 3 from 0 to 2 give [0,2,1]. Node 0 is never chosen as
     * a next stop.
     */
    public ArrayList<Integer> calculateTsp(ShortestPath[][] adjacencyMatrix, int startPoint) {

        ArrayList<Integer> shortestPaths = new ArrayList<Integer>();
        shortestPaths.add(startPoint);   //add starting point

        int number_of_nodes = adjacencyMatrix[0].length;
        int[] visited = new int[number_of_nodes + 1];
        visited[startPoint] = 1;

        stack.push(startPoint);
        int element, dst = 0;
        boolean minFlag = false;

        System.out.println("\n The citys are visited as follows: \n");
        System.out.print(startPoint + "\t");

        while (!stack.isEmpty()) {

            element = stack.peek();

            double min = Integer.MAX_VALUE;
            for (int i = 1; i < number_of_nodes; i++) {

                ShortestPath shortestPath = adjacencyMatrix[element][i];
                double shortestPathWeight = shortestPath.getWeight();

                if (shortestPathWeight > -1 && visited[i] == 0 && min > shortestPathWeight) {
                    min = shortestPathWeight;
                    dst = i;
                    minFlag = true;
                }
            }

            if (minFlag) {
                visited[dst] = 1;
                stack.push(dst);
                System.out.print(dst + "\t");
                shortestPaths.add(dst);   //add index
                minFlag = false;
                continue;
            }

            stack.pop();
        }

        return shortestPaths;
    }
}
