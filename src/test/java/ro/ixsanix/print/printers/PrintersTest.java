package ro.ixsanix.print.printers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import org.junit.Test;

import ro.ixsanix.print.printers.datecs.LP50;
import ro.ixsanix.print.printers.epson.ChineseTMU220;
import ro.ixsanix.print.printers.epson.LX300;
import ro.ixsanix.print.printers.epson.TMU220;
import unnamed.PrintItem;

/**
 * Tiparirea prin coada CUPS POS; testul asculta pe portul 9100 ca imprimanta.
 */
public class PrintersTest {

    interface Job {
        void print() throws Exception;
    }

    /** Porneste tiparirea si intoarce, sortate, cele n lucrari livrate de CUPS pe portul 9100. */
    static Vector<String> receive(int jobs, String charset, Job job) throws Exception {
        ServerSocket printer = new ServerSocket();
        printer.setReuseAddress(true);
        printer.bind(new InetSocketAddress(9100));
        printer.setSoTimeout(60000);
        Vector<String> received = new Vector<String>();
        try {
            job.print();
            while (received.size() < jobs) {
                Socket socket = printer.accept();
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
                socket.close();
                received.add(out.toString(charset));
            }
        } finally {
            printer.close();
        }
        Collections.sort(received);
        return received;
    }

    static PrintItem item(String label, String price, int groupId, Integer... parentIds) {
        PrintItem item = new PrintItem();
        item.label = label;
        item.prefix = "";
        item.price = price;
        item.groupId = groupId;
        item.parentIds = new Vector<Integer>(Arrays.asList(parentIds));
        return item;
    }

    static Vector<String> printLabels(int labels, final PrintItem... items) throws Exception {
        return receive(labels, "UTF-8", new Job() {
            public void print() {
                new LP50().printBon(new Vector<PrintItem>(Arrays.asList(items)), "Ion", false, "Comanda 12", "",
                        "5", 1, "12:30", "Str. Lunga 3", false, "PIZZERIA", "", "0722");
            }
        });
    }

    /** Eticheta care are pe prima linie de produs textul dat. */
    static String labelOf(Vector<String> labels, String firstLine) {
        for (String label : labels) {
            if (label.contains("A20,50,0,4,1,1,N,\"" + firstLine + "\"")) {
                return label;
            }
        }
        throw new AssertionError(firstLine + " lipseste din " + labels);
    }

    @Test
    public void lp50PrintsOneLabelPerProductWithToppingsAddedToItsPrice() throws Exception {
        PrintItem pizza = item("Pizza Margherita", "12.50", 1);
        pizza.prefix = "2 x";
        Vector<String> labels = printLabels(2, pizza, item("Ciuperci", "3.00", 2, 1), item("Bere $2", "6,00", 2));

        String pizzaLabel = labelOf(labels, "2 x Pizza Margherita");
        assertTrue(pizzaLabel, pizzaLabel.startsWith("N\n") && pizzaLabel.endsWith("P1\n"));
        assertTrue(pizzaLabel, pizzaLabel.contains("\"Ciuperci\""));
        assertTrue(pizzaLabel, pizzaLabel.contains("\"0722 : 1 / 2\""));
        assertTrue(pizzaLabel, pizzaLabel.contains("\"Pret=15.50 TOTAL=12:30\""));
        assertTrue(pizzaLabel, pizzaLabel.contains("\"PIZZERIA Str. Lunga 3\""));
        assertTrue(pizzaLabel, pizzaLabel.contains("\"Comanda 12\""));
        assertTrue(labels.toString(), labelOf(labels, "Bere $2").contains("\"0722 : 2 / 2\""));
    }

    @Test
    public void lp50KeepsGroupsInFirstOrderAndMergesIntoTheLastOpenedGroup() throws Exception {
        // grupul 5, apoi 3; C revine in grupul 5, dar ultimul grup deschis ramane 3, deci Sos merge
        // pe B, iar Fara (parinte 5) ramane articol separat
        Vector<String> labels = printLabels(4, item("A", "1.00", 5), item("B", "2.00", 3), item("C", "4.00", 5),
                item("Sos", "0.50", 9, 5, 3), item("Fara", "1.00", 9, 5));

        assertTrue(labelOf(labels, "A").contains(": 1 / 4\""));
        assertTrue(labelOf(labels, "C").contains(": 2 / 4\""));
        String b = labelOf(labels, "B");
        assertTrue(b, b.contains(": 3 / 4\"") && b.contains("\"Sos\"") && b.contains("Pret=2.50 "));
        assertTrue(labelOf(labels, "Fara").contains(": 4 / 4\""));
    }

    @Test
    public void lp50PrintsEverySubItemLineTwoPerLabel() throws Exception {
        PrintItem pizza = item("Pizza", "10.00", 1);
        String[] toppings = {"Ciuperci proaspete si masline verzi", "Sunca presata feliata foarte subtire",
                "Mozzarella de bivolita cu busuioc", "Ardei copt in cuptorul cu lemne"};
        for (String topping : toppings) {
            pizza.merge(item(topping, "0", 1));
        }
        Vector<String> labels = printLabels(2, pizza);

        labelOf(labels, "Pizza");
        labelOf(labels, "CONTINUARE - pag 2 !!");
        String joined = labels.toString();
        for (String topping : toppings) {
            assertTrue(topping, joined.contains("\"" + topping + "\""));
        }
    }

    @Test
    public void chineseTmu220SendsTheTextInGbk() throws Exception {
        Vector<String> jobs = receive(1, "GBK", new Job() {
            public void print() {
                new ChineseTMU220().printFactura("宫保鸡丁 12.50\n", 1);
            }
        });
        assertEquals("宫保鸡丁 12.50\n", jobs.get(0));
    }

    @Test
    public void lx300AndTmu220PrintTheReceiptInTheirSequences() throws Exception {
        final Vector<PrintItem> items = new Vector<PrintItem>();
        PrintItem pizza = item("Pizza", "12.50", 1);
        pizza.merge(item("Ciuperci", "0", 1));
        items.add(pizza);
        items.add(item("Bere", "3,00", 2));
        final String[] texts = new String[2];
        Vector<String> jobs = receive(2, "UTF-8", new Job() {
            public void print() {
                texts[0] = new LX300().printBon(items, "Ion", false, "", "Multumim", "5", 1, "12:30", "Pizzeria", false, "Str. Lunga 3", "", "");
                texts[1] = new TMU220().printBon(items, "Ion", false, "", "Multumim", "5", 1, "12:30", "Pizzeria", false, "Str. Lunga 3", "", "");
            }
        });

        String body = "Pizzeria\nStr. Lunga 3\nMasa: 5\nVanzator: Ion\n12:30\nPizza  12.50\n  Ciuperci\nBere  3,00\n";
        assertEquals("\u001bE" + body + "\u001bF\u001bW1TOTAL: 15.50\u001bW0\nMultumim\n", texts[0]);
        assertEquals("\u001b!\u0000" + body + "\u001b!\u0000\u001b!0TOTAL: 15.50\u001b!\u0000\nMultumim\n\u001dV\u0001", texts[1]);
        Vector<String> expected = new Vector<String>(Arrays.asList(texts));
        Collections.sort(expected);
        assertEquals(expected, jobs);
    }

    @Test
    public void tmu220PrintsTheInvoiceOncePerCopy() throws Exception {
        Vector<String> jobs = receive(2, "UTF-8", new Job() {
            public void print() {
                new TMU220().printFactura("Factura 7\n", 2);
            }
        });
        assertEquals(Arrays.asList("Factura 7\n", "Factura 7\n"), jobs);
    }
}
